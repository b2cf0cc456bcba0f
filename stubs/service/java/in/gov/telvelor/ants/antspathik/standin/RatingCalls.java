// Part of the web service stand-in (see WebServiceStandIn): the calls for journey ratings and bus tracking.
package in.gov.telvelor.ants.antspathik.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RatingCalls {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** The feedback given per ticket number. */
    private static final Map<String, String[]> feedback = new ConcurrentHashMap<>();

    private RatingCalls() {
    }

    static void register(WebServiceStandIn s) {
        s.calls.put("journeysForRating", p -> journeysForRating(s, p));
        s.calls.put("trackBusTickets", p -> trackBusTickets(s, p));
        s.calls.put("setFeedback", p -> setFeedback(s, p));
    }

    /**
     * The feedback stored for a ticket: {bookingRate, conductorRate, busRate, bookingFeedback,
     * conductorFeedback, busFeedback}, or null when none was given.
     */
    public static String[] feedback(String ticketNo) {
        return feedback.get(ticketNo);
    }

    /** A confirmed ticket of that user with a seat still booked, for a journey made by today. */
    private static boolean rateable(WebServiceStandIn.Ticket ticket, String userId) {
        return ticket.userId.equals(userId) && ticket.status.equals("CONFIRMED")
                && !LocalDate.parse(ticket.journeyDate, DATE).isAfter(LocalDate.now()) && !seats(ticket).isEmpty();
    }

    private static String seats(WebServiceStandIn.Ticket ticket) {
        StringBuilder seats = new StringBuilder();
        for (WebServiceStandIn.Passenger passenger : ticket.passengers) {
            if (passenger.status.equals("BOOKED")) {
                seats.append(seats.length() == 0 ? "" : ",").append(passenger.seat);
            }
        }
        return seats.toString();
    }

    /** The user's journeys that may be rated, as a JSON array; "N" for none, "1" for a bad token. */
    static String journeysForRating(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        String userId = p.getOrDefault("userId", "").trim();
        JSONArray journeys = new JSONArray();
        for (WebServiceStandIn.Ticket ticket : s.tickets.values()) {
            if (rateable(ticket, userId)) {
                JSONObject service = s.service(ticket.serviceCode);
                journeys.put(new JSONObject(Map.of("TICKETNO", ticket.number, "JOURNEYDATE", ticket.journeyDate,
                        "BUSTYPE", s.busTypeName(service.optString("BUSTYPE")), "SERVICECODE", ticket.serviceCode,
                        "DEPARTURETIME", service.optString("DEPARTURETIME"), "ARRIVALTIME", service.optString("ARRIVALTIME"),
                        "FROMSTATION", s.stationName(service.optString("FROM")), "TOSTATION", s.stationName(service.optString("TO")),
                        "SEATNOS", seats(ticket), "BOOKINGDATE", ticket.bookedAt)));
            }
        }
        return journeys.length() == 0 ? "N" : journeys.toString();
    }

    /**
     * One row per passenger of the user's confirmed tickets whose journey date is today or later, as a
     * JSON array; "N" for none, "1" for a bad token.
     */
    static String trackBusTickets(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        String userId = p.getOrDefault("userId", "").trim();
        JSONArray rows = new JSONArray();
        for (WebServiceStandIn.Ticket ticket : s.tickets.values()) {
            if (ticket.userId.equals(userId) && ticket.status.equals("CONFIRMED")
                    && !LocalDate.parse(ticket.journeyDate, DATE).isBefore(LocalDate.now())) {
                JSONObject service = s.service(ticket.serviceCode);
                String route = s.stationName(service.optString("FROM")) + " - " + s.stationName(service.optString("TO"));
                for (WebServiceStandIn.Passenger passenger : ticket.passengers) {
                    rows.put(new JSONObject(Map.of("TICKETNO", ticket.number, "PASSENGERNAME", passenger.name,
                            "AGE", passenger.age, "GENDER", passenger.gender, "STATUS", passenger.status,
                            "BOARDINGPOINT", s.stationName(ticket.boardingCode),
                            "FARE", String.format(Locale.US, "%.2f", ticket.seatFare), "ROUTE", route)));
                }
            }
        }
        return rows.length() == 0 ? "N" : rows.toString();
    }

    /**
     * Stores the three ratings and feedback texts of a journey the user may rate and answers "Y";
     * "N" for any other ticket, "1" for a bad token.
     */
    static String setFeedback(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        WebServiceStandIn.Ticket ticket = s.tickets.get(p.getOrDefault("tktNo", "").trim());
        if (ticket == null || !rateable(ticket, p.getOrDefault("userId", "").trim())) {
            return "N";
        }
        feedback.put(ticket.number, new String[]{p.getOrDefault("bookingRate", "").trim(), p.getOrDefault("conductorRate", "").trim(),
                p.getOrDefault("busRate", "").trim(), p.getOrDefault("bookingFeedback", "").trim(),
                p.getOrDefault("conductorFeedback", "").trim(), p.getOrDefault("busFeedback", "").trim()});
        return "Y";
    }
}
