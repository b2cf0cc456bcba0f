// Stand-in for the app's web service and its pages (not to be had here), for tests and the run
// command: an HTTP server on 127.0.0.1 that answers the app's calls from in-memory state seeded
// from standin-data.json. SMS and e-mail go to an outbox printed on the console.
package in.gov.telvelor.ants.antspathik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class WebServiceStandIn {
    public static final int PORT = 18090;
    static final String SERVICE_CREDENTIAL = "antsapp:antsapp-service";
    static final String PAGES_CREDENTIAL = "antsweb:antsweb-pages";
    private static WebServiceStandIn running;

    final Map<String, Function<Map<String, String>, String>> calls = new HashMap<>();
    final JSONObject data;
    /** Booking tokens issued, with the user each was issued to. */
    final Map<String, String> tokens = new HashMap<>();
    /** Every SMS and e-mail sent, as "SMS to ...: text" or "EMAIL to ...: text". */
    public final List<String> outbox = new ArrayList<>();
    /** Tickets by number, in booking order. */
    final Map<String, Ticket> tickets = new LinkedHashMap<>();

    /** A booking: PENDING until paid, then CONFIRMED; FAILED when the payment did not go through. */
    static class Ticket {
        String number, userId, userType, serviceCode, journeyDate, boardingCode, mobile, email, bookedAt;
        String status = "PENDING";
        double seatFare;
        boolean paid;
        final List<Passenger> passengers = new ArrayList<>();
    }

    /** One seat of a ticket; status BOOKED until it is CANCELLED. */
    static class Passenger {
        String name, gender, age, seat, category, fatherName, hasId, proof, idNumber;
        String status = "BOOKED";
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized WebServiceStandIn start() throws IOException {
        if (running == null) {
            running = new WebServiceStandIn();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/service", running::handleService);
            server.createContext("/mobApp", running::handlePage);
            server.start();
        }
        return running;
    }

    WebServiceStandIn() throws IOException {
        try (InputStream in = WebServiceStandIn.class.getResourceAsStream("/standin-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        calls.put("dashboardDetails", this::dashboardDetails);
        calls.put("confirmTicketByEmailSMS", this::sendTicket);
        calls.put("confirmTicketByEmailSMS_RegUser", this::sendTicket);
        calls.put("GetStations", p -> tokens.containsKey(p.get("token")) ? data.optJSONArray("stations").toString() : "1");
        LoginCalls.register(this);
        SearchCalls.register(this);
        BookingCalls.register(this);
        HistoryCalls.register(this);
        CancelCalls.register(this);
        ComplaintCalls.register(this);
        RatingCalls.register(this);
    }

    /**
     * Sends a confirmed ticket's message by SMS (val_SMSEMAIL 2), e-mail (3) or both (1) and answers
     * "Y"; "N" for a ticket that is unknown, not the user's or not confirmed; "1" for a bad token.
     */
    synchronized String sendTicket(Map<String, String> p) {
        if (!validToken(p)) {
            return "1";
        }
        Ticket ticket = tickets.get(p.getOrDefault("ticketNo", "").trim());
        if (ticket == null || !ticket.userId.equals(p.getOrDefault("userId", "").trim()) || !ticket.status.equals("CONFIRMED")) {
            return "N";
        }
        JSONObject service = service(ticket.serviceCode);
        StringBuilder seats = new StringBuilder();
        for (Passenger passenger : ticket.passengers) {
            if (passenger.status.equals("BOOKED")) {
                seats.append(seats.length() == 0 ? "" : ",").append(passenger.seat);
            }
        }
        String text = "Ticket " + ticket.number + " CONFIRMED: " + stationName(service.optString("FROM")) + " to "
                + stationName(service.optString("TO")) + " on " + ticket.journeyDate + " " + service.optString("DEPARTURETIME")
                + ", seat(s) " + seats;
        String choice = p.getOrDefault("val_SMSEMAIL", "1").trim();
        if (!choice.equals("3")) {
            sendSms(ticket.mobile, text);
        }
        if (!choice.equals("2")) {
            sendEmail(ticket.email == null || ticket.email.isEmpty() ? ticket.userId : ticket.email, text);
        }
        return "Y";
    }

    /** The ticket named by the parameter key when it belongs to the token's user, else null. */
    synchronized Ticket usersTicket(Map<String, String> p, String key) {
        Ticket ticket = tickets.get(p.getOrDefault(key, "").trim());
        return ticket != null && ticket.userId.equals(userOfToken(p.getOrDefault("token", "").trim())) ? ticket : null;
    }

    /**
     * How a call that lists the records of the user named by the parameter key refuses: "1" for a bad
     * token, "N" when that user is not the token's; null when it may answer.
     */
    synchronized String listRefusal(Map<String, String> p, String key) {
        if (!validToken(p)) {
            return "1";
        }
        return p.getOrDefault(key, "").trim().equals(userOfToken(p.get("token").trim())) ? null : "N";
    }

    boolean validToken(Map<String, String> p) {
        return tokens.containsKey(p.getOrDefault("token", "").trim());
    }

    /** The bus service with that code from the data file, or null. */
    JSONObject service(String code) {
        JSONArray services = data.optJSONArray("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.optJSONObject(i).optString("SERVICECODE").equals(code)) {
                return services.optJSONObject(i);
            }
        }
        return null;
    }

    String stationName(String code) {
        return nameOf("stations", "STATIONCODE", code, "STATIONNAME");
    }

    String busTypeName(String code) {
        return nameOf("busTypes", "BUSTYPECODE", code, "BUSTYPENAME");
    }

    /** The nameField of the entry of the data list whose codeField is code; the code itself when none is. */
    private String nameOf(String list, String codeField, String code, String nameField) {
        JSONArray entries = data.optJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optString(codeField).equals(code)) {
                return entries.optJSONObject(i).optString(nameField);
            }
        }
        return code;
    }

    /** Seats of that service and journey date (dd-MM-yyyy) held by a pending or confirmed ticket. */
    synchronized List<String> heldSeats(String serviceCode, String journeyDate) {
        List<String> held = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            if (ticket.serviceCode.equals(serviceCode) && ticket.journeyDate.equals(journeyDate) && !ticket.status.equals("FAILED")) {
                for (Passenger passenger : ticket.passengers) {
                    if (passenger.status.equals("BOOKED")) {
                        held.add(passenger.seat);
                    }
                }
            }
        }
        return held;
    }

    String dashboardDetails(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "0");
        if (userId.isEmpty() || userId.equals("0")) {
            return "0";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return new JSONObject(Map.of("TOKEN", token, "ADVANCEDAYS", data.optString("advanceDays"),
                "CONTACTMOBILE", data.optString("contactMobile"), "CONTACTEMAIL", data.optString("contactEmail"))).toString();
    }

    /**
     * Holds the seats for a new pending ticket and returns its number, or "2" when a seat is
     * already held. Each passenger is {name, gender, age, seat}.
     */
    public synchronized String book(String userId, String userType, String serviceCode, String journeyDate,
                                    String boardingCode, String mobile, String email, List<String[]> passengers) {
        JSONObject service = service(serviceCode);
        List<String> held = heldSeats(serviceCode, journeyDate);
        for (String[] passenger : passengers) {
            if (service == null || held.contains(passenger[3])) {
                return "2";
            }
        }
        Ticket ticket = new Ticket();
        ticket.number = service.optString("SERVICERORJ") + "T" + journeyDate.replace("-", "") + String.format("%05d", tickets.size() + 1);
        ticket.userId = userId;
        ticket.userType = userType;
        ticket.serviceCode = serviceCode;
        ticket.journeyDate = journeyDate;
        ticket.boardingCode = boardingCode;
        ticket.mobile = mobile;
        ticket.email = email;
        ticket.seatFare = Double.parseDouble(service.optString("FARE"));
        ticket.bookedAt = new java.text.SimpleDateFormat("dd-MM-yyyy hh:mm a", java.util.Locale.US).format(new java.util.Date());
        for (String[] fields : passengers) {
            Passenger passenger = new Passenger();
            passenger.name = fields[0];
            passenger.gender = fields[1];
            passenger.age = fields[2];
            passenger.seat = fields[3];
            ticket.passengers.add(passenger);
        }
        tickets.put(ticket.number, ticket);
        return ticket.number;
    }

    /** The bank's answer for a ticket, set only by a test: the gateway stand-in otherwise answers unpaid. */
    public synchronized void markPaid(String ticketNumber) {
        tickets.get(ticketNumber).paid = true;
    }

    /**
     * Settles a pending ticket from the bank's answer: paid confirms it with its seats booked,
     * unpaid fails it and releases the seats. Returns the ticket's status.
     */
    public synchronized String settlePayment(String ticketNumber) {
        Ticket ticket = tickets.get(ticketNumber);
        if (ticket != null && ticket.status.equals("PENDING")) {
            ticket.status = ticket.paid ? "CONFIRMED" : "FAILED";
        }
        return ticket == null ? "" : ticket.status;
    }

    /** The status of a ticket (PENDING, CONFIRMED, FAILED), or null for an unknown one. */
    public synchronized String ticketStatus(String ticketNumber) {
        Ticket ticket = tickets.get(ticketNumber);
        return ticket == null ? null : ticket.status;
    }

    /** The e-mail a ticket was booked with, or null for an unknown ticket. */
    public synchronized String ticketEmail(String ticketNumber) {
        Ticket ticket = tickets.get(ticketNumber);
        return ticket == null ? null : ticket.email;
    }

    /** The user a booking token was issued to, or null for a token the stand-in never issued. */
    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    void sendSms(String mobile, String text) {
        record("SMS to " + mobile + ": " + text);
    }

    void sendEmail(String address, String text) {
        record("EMAIL to " + address + ": " + text);
    }

    private synchronized void record(String message) {
        outbox.add(message);
        System.out.println("[outbox] " + message);
    }

    /** The body "k=v&&k=v" the screens send or Retrofit's form "k=v&k=v", values URL-decoded as a form server does. */
    static Map<String, String> parseBody(String body) {
        Map<String, String> params = new HashMap<>();
        boolean form = !body.contains("&&");
        for (String pair : body.split(form ? "&" : "&&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                params.put(pair.substring(0, eq), java.net.URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static boolean authorized(HttpExchange exchange, String credential, boolean required) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return !required;
        }
        return header.equals("Basic " + Base64.getEncoder().encodeToString(credential.getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized void handleService(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!authorized(exchange, SERVICE_CREDENTIAL, false)) {
            reply(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String name = exchange.getRequestURI().getPath().replaceFirst("^/service/?", "");
        if (name.isEmpty()) {
            handleSoap(exchange, body);
            return;
        }
        Function<Map<String, String>, String> call = calls.get(name);
        if (call == null) {
            reply(exchange, 404, "text/plain", "No such call: " + name);
            return;
        }
        String answer = call.apply(parseBody(body));
        reply(exchange, 200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + answer + "</string>");
    }

    /**
     * A SOAP 1.1 call to the bare /service path: the method is the SOAPAction's last part, the
     * params are the child elements of the method's element, the answer is its Result element.
     */
    private void handleSoap(HttpExchange exchange, String body) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        Function<Map<String, String>, String> call = calls.get(method);
        if (call == null) {
            reply(exchange, 404, "text/plain", "No such call: " + method);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            org.w3c.dom.NodeList methods = factory.newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagNameNS("*", method);
            org.w3c.dom.NodeList children = methods.getLength() == 0 ? null : methods.item(0).getChildNodes();
            for (int i = 0; children != null && i < children.getLength(); i++) {
                if (children.item(i) instanceof org.w3c.dom.Element) {
                    params.put(children.item(i).getLocalName(), children.item(i).getTextContent());
                }
            }
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            reply(exchange, 400, "text/plain", "Bad SOAP request");
            return;
        }
        String answer = call.apply(params);
        reply(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>" + answer + "</" + method + "Result>"
                + "</" + method + "Response></soap:Body></soap:Envelope>");
    }

    private void handlePage(HttpExchange exchange) throws IOException {
        if (!authorized(exchange, PAGES_CREDENTIAL, true)) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"mobApp\"");
            reply(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        String page = exchange.getRequestURI().getPath().replaceFirst("^/mobApp/?", "");
        String title = PAGES.get(page);
        if (title == null) {
            reply(exchange, 404, "text/plain", "No such page: " + page);
        } else {
            reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h2>" + title + "</h2></body></html>");
        }
    }

    static final Map<String, String> PAGES = Map.of(
            "privacyPolicy.htm", "Privacy Policy",
            "disclaimer.htm", "Disclaimer",
            "forgotPassword.aspx", "Forgot Password",
            "cancellationpolicy.aspx", "Cancellation Policy");

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
