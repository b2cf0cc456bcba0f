/*
 * Wraps one Volley POST to the web service. It checks connectivity first, sends the given body
 * with Basic authentication, strips the XML string wrapper from a successful reply and hands the
 * rest to the caller's listener. On failure only an alert is shown and the listener is never
 * called. Each call builds a new request queue.
 */
package in.gov.telvelor.ants.antspathik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import in.gov.telvelor.ants.antspathik.R;
import in.gov.telvelor.ants.antspathik.model.ConnectionUtil;

/**
 * A web service call as the screens make it: POST of "k=v&&k=v" to service_path + "/name" with the
 * service's Basic credentials; the listener gets the reply without its XML envelope. A failed
 * request shows the server alert.
 */
public class ServiceCall {
    public static void post(final Activity activity, String name, final String body, final Response.Listener<String> listener) {
        if (!ConnectionUtil.isNetworkAvailable(activity)) {
            ConnectionErrorHandler.showConnectionError(activity);
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, activity.getString(R.string.service_path) + "/" + name,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onResponse(response.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">", "")
                                .replace("</string>", "").trim());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showAlert(activity, "Sorry", activity.getString(R.string.server_exception_text) + " !");
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The body is sent as the caller built it, UTF-8 encoded, with no form encoding
                // added here.
                return body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Basic " + Base64.encodeToString(activity.getString(R.string.credentialService).getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        // The timeout is 50 seconds with one retry, and a backoff multiplier of 1.0 keeps the
        // retry at the same timeout. A slow POST can therefore reach the service twice.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        Volley.newRequestQueue(activity).add(request);
    }

    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("Ok", null).show();
    }
}
