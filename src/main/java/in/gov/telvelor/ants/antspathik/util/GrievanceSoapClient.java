/*
 * Builds a SOAP 1.1 envelope for insertGrievancePic by hand, posts it with Basic authentication
 * over HttpURLConnection, and pulls the result element out of the reply with a regular expression.
 * Element names in FIELDS and the method's values are paired by index, so both lists must keep the
 * same order. The call blocks on network I/O for up to the two 50-second timeouts.
 */
package in.gov.telvelor.ants.antspathik.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.gov.telvelor.ants.antspathik.R;

/** Sends a complaint with its photos as a SOAP 1.1 request to the web service (R.string.service_path). */
public class GrievanceSoapClient {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String[] FIELDS = {"categoryId", "remarks", "userId", "deviceId", "subCategoryId", "busNo",
            "latitude", "longitude", "photo1", "photo2", "ticketNumber", "bookingToken"};

    /** Returns the service's answer ("Y" when the complaint is stored); call it off the main thread. */
    public String insertGrievancePic(String categoryId, String remarks, String userId, String deviceId,
                                     String subCategoryId, String busNo, String latitude, String longitude,
                                     String photo1, String photo2, String ticketNumber, String bookingToken)
            throws Exception {
        // The loop below runs over FIELDS.length with one index. A value without a matching name
        // is therefore never sent, and a name without a value throws
        // ArrayIndexOutOfBoundsException.
        String[] values = {categoryId, remarks, userId, deviceId, subCategoryId, busNo, latitude, longitude, photo1,
                photo2, ticketNumber, bookingToken};
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<insertGrievancePic xmlns=\"" + NAMESPACE + "\">");
        for (int i = 0; i < FIELDS.length; i++) {
            // Each value is escaped first, so a remark such as "a<b & c" goes out as "a&lt;b &amp;
            // c" and the envelope stays well-formed.
            body.append('<').append(FIELDS[i]).append('>').append(escape(values[i])).append("</").append(FIELDS[i]).append('>');
        }
        body.append("</insertGrievancePic></soap:Body></soap:Envelope>");

        String credentials = AppContext.getAppContext().getString(R.string.credentialService);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AppContext.getAppContext().getString(R.string.service_path)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(50000);
        connection.setReadTimeout(50000);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", NAMESPACE + "insertGrievancePic");
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException here for an HTTP error status, and that
        // exception reaches the caller. disconnect() still runs in the finally block.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        // The reluctant group with DOTALL takes the first result element even across line breaks.
        // A reply without that element, such as a SOAP fault, yields "".
        Matcher result = Pattern.compile("<insertGrievancePicResult>(.*?)</insertGrievancePicResult>", Pattern.DOTALL)
                .matcher(reply.toString("UTF-8"));
        return result.find() ? result.group(1).trim() : "";
    }

    private static String escape(String value) {
        // String.valueOf turns a null value into the text "null". The & is replaced first so that
        // the entities added for < and > are not escaped again.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
