// Part of the web service stand-in (see WebServiceStandIn): the calls for cancellation and refunds.
package in.gov.telvelor.ants.antspathik.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CancelCalls {
    /** A cancellation of some seats of a ticket, with its refund. */
    static class Refund {
        String refNo, userId, ticketNo, seats, dateTime, amount;
    }

    private CancelCalls() {
    }

    /** The calls run under the stand-in's lock (handleService is synchronized). */
    static void register(WebServiceStandIn s) {
        List<Refund> refunds = new ArrayList<>();
        s.calls.put("tktforcancel", p -> ticketsForCancel(s, p));
        s.calls.put("tktpassengerforcancel", p -> passengersForCancel(s, p));
        s.calls.put("cancelTicket", p -> cancelTicket(s, refunds, p));
        s.calls.put("refundStatus", p -> refundStatus(s, refunds, p));
    }

    /** A confirmed ticket of that user with a seat still booked, whose bus has not left yet. */
    static boolean cancellable(WebServiceStandIn s, WebServiceStandIn.Ticket ticket, String userId) {
        if (ticket == null || !ticket.userId.equals(userId) || !ticket.status.equals("CONFIRMED")) {
            return false;
        }
        try {
            Date departure = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US)
                    .parse(ticket.journeyDate + " " + s.service(ticket.serviceCode).optString("DEPARTURETIME"));
            if (!departure.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        for (WebServiceStandIn.Passenger passenger : ticket.passengers) {
            if (passenger.status.equals("BOOKED")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The token's user's cancellable tickets as CancelTicketActivity reads them (BOOKINGDATETIME
     * "yyyy-MM-ddTHH:mm:ss", JOURNEYDATE dd-MM-yyyy); "N" when there are none, "1" for a bad token.
     */
    static String ticketsForCancel(WebServiceStandIn s, Map<String, String> p) {
        try {
            String refused = s.listRefusal(p, "usercode");
            if (refused != null) {
                return refused;
            }
            String userId = p.getOrDefault("usercode", "").trim();
            JSONArray rows = new JSONArray();
            for (WebServiceStandIn.Ticket ticket : s.tickets.values()) {
                if (!cancellable(s, ticket, userId)) {
                    continue;
                }
                JSONObject service = s.service(ticket.serviceCode);
                Date bookedAt = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).parse(ticket.bookedAt);
                JSONObject row = new JSONObject();
                row.put("TICKETNO", ticket.number);
                row.put("JOURNEYDATE", ticket.journeyDate);
                row.put("DEPARTURETIME", service.optString("DEPARTURETIME"));
                row.put("ARRIVALTIME", service.optString("ARRIVALTIME"));
                row.put("SOURCE", s.stationName(ticket.boardingCode));
                row.put("DESTINATION", s.stationName(service.optString("TO")));
                row.put("BOOKINGDATETIME", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(bookedAt));
                row.put("TRIPDATE", ticket.journeyDate);
                row.put("SERVICECODE", ticket.serviceCode);
                row.put("BUSSERVICETYPENAME", s.busTypeName(service.optString("BUSTYPE")));
                rows.put(row);
            }
            return rows.length() == 0 ? "N" : rows.toString();
        } catch (JSONException | ParseException e) {
            return "0";
        }
    }

    /**
     * The seats still booked on one of the token's user's cancellable tickets, as
     * CancelTicketSeatsActivity reads them; "N" when there is none to cancel, "1" for a bad token.
     */
    static String passengersForCancel(WebServiceStandIn s, Map<String, String> p) {
        try {
            if (!s.validToken(p)) {
                return "1";
            }
            WebServiceStandIn.Ticket ticket = s.tickets.get(p.getOrDefault("tktno", "").trim());
            if (!cancellable(s, ticket, s.userOfToken(p.get("token").trim()))) {
                return "N";
            }
            JSONArray rows = new JSONArray();
            for (WebServiceStandIn.Passenger passenger : ticket.passengers) {
                if (passenger.status.equals("BOOKED")) {
                    JSONObject row = new JSONObject();
                    row.put("SEAT NO", passenger.seat);
                    row.put("NAME OF PASSENEGER", passenger.name);
                    row.put("GENDER", passenger.gender);
                    row.put("AGE", passenger.age);
                    row.put("CATEGORY", passenger.category == null ? "GEN" : passenger.category);
                    row.put("Fare", String.valueOf(ticket.seatFare));
                    row.put("Reservation Charges", "0");
                    rows.put(row);
                }
            }
            return rows.toString();
        } catch (JSONException e) {
            return "0";
        }
    }

    /**
     * Cancels the given seats ("5,6") of the token's user's cancellable ticket, which frees them for
     * booking, and answers "ticketNo,cancelRefNo,dateTime,refundAmount". The refund is 75 % of the
     * ticket's seat fare for each cancelled seat. "0" when the ticket or a seat cannot be cancelled,
     * "1" for a bad token.
     */
    static String cancelTicket(WebServiceStandIn s, List<Refund> refunds, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        String userId = p.getOrDefault("userId", "").trim();
        WebServiceStandIn.Ticket ticket = s.tickets.get(p.getOrDefault("ticketNo", "").trim());
        if (!userId.equals(s.userOfToken(p.get("token").trim())) || !cancellable(s, ticket, userId)) {
            return "0";
        }
        List<String> seats = Arrays.asList(p.getOrDefault("seats", "").trim().split(","));
        List<WebServiceStandIn.Passenger> cancelled = new ArrayList<>();
        for (WebServiceStandIn.Passenger passenger : ticket.passengers) {
            if (passenger.status.equals("BOOKED") && seats.contains(passenger.seat)) {
                cancelled.add(passenger);
            }
        }
        if (cancelled.size() != seats.size()) {
            return "0";
        }
        for (WebServiceStandIn.Passenger passenger : cancelled) {
            passenger.status = "CANCELLED";
        }
        Refund refund = new Refund();
        refund.refNo = "CN" + String.format("%06d", refunds.size() + 1);
        refund.userId = userId;
        refund.ticketNo = ticket.number;
        refund.seats = String.join(",", seats);
        refund.dateTime = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(new Date());
        refund.amount = String.format(Locale.US, "%.2f", ticket.seatFare * 0.75 * cancelled.size());
        refunds.add(refund);
        return refund.ticketNo + "," + refund.refNo + "," + refund.dateTime + "," + refund.amount;
    }

    /**
     * The token's user's refunds, newest first, one per cancellation; a refund is INITIATED (sent back to
     * the payment gateway, which the stand-in does not reach). "N" when there are none, "1" for a
     * bad token.
     */
    static String refundStatus(WebServiceStandIn s, List<Refund> refunds, Map<String, String> p) {
        try {
            String refused = s.listRefusal(p, "userId");
            if (refused != null) {
                return refused;
            }
            String userId = p.getOrDefault("userId", "").trim();
            JSONArray rows = new JSONArray();
            for (int i = refunds.size() - 1; i >= 0; i--) {
                Refund refund = refunds.get(i);
                if (refund.userId.equals(userId)) {
                    JSONObject row = new JSONObject();
                    row.put("TICKETNO", refund.ticketNo);
                    row.put("CANCELREFNO", refund.refNo);
                    row.put("CANCELDATETIME", refund.dateTime);
                    row.put("SEATS", refund.seats);
                    row.put("REFUNDAMOUNT", refund.amount);
                    row.put("STATUS", "INITIATED");
                    rows.put(row);
                }
            }
            return rows.length() == 0 ? "N" : rows.toString();
        } catch (JSONException e) {
            return "0";
        }
    }
}
