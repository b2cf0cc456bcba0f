// Part of the web service stand-in (see WebServiceStandIn): the calls for booking history and ticket view.
package in.gov.telvelor.ants.antspathik.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HistoryCalls {
    private HistoryCalls() {
    }

    /** The calls run under the stand-in's lock (handleService is synchronized). */
    static void register(WebServiceStandIn s) {
        s.calls.put("ticketBookingHistory", p -> history(s, p));
        s.calls.put("ticketView", p -> ticketView(s, p));
    }

    /**
     * The token's user's confirmed and failed tickets, newest first, as HistoryActivity reads them
     * (JOURNEYDATE yyyy-MM-dd, DEPTITME "hh:mm a"); "N" when there are none, "1" for a bad token.
     */
    static String history(WebServiceStandIn s, Map<String, String> p) {
        try {
            String refused = s.listRefusal(p, "usercode");
            if (refused != null) {
                return refused;
            }
            String userId = p.getOrDefault("usercode", "").trim();
            List<WebServiceStandIn.Ticket> tickets = new ArrayList<>(s.tickets.values());
            JSONArray rows = new JSONArray();
            for (int i = tickets.size() - 1; i >= 0; i--) {
                WebServiceStandIn.Ticket ticket = tickets.get(i);
                if (!ticket.userId.equals(userId) || ticket.status.equals("PENDING")) {
                    continue;
                }
                JSONObject service = s.service(ticket.serviceCode);
                String[] date = ticket.journeyDate.split("-");
                JSONObject row = new JSONObject();
                row.put("TICKETNO", ticket.number);
                row.put("JOURNEYDATE", date[2] + "-" + date[1] + "-" + date[0]);
                row.put("TRIPCODE", ticket.serviceCode + ticket.journeyDate.replace("-", ""));
                row.put("BOOKINGDATETIME", ticket.bookedAt);
                row.put("TICKETBOOKINGSTATUS", ticket.status);
                row.put("ISPRINT", "N");
                row.put("SERVICECODE", ticket.serviceCode);
                row.put("BUSSERVICETYPENAME", s.busTypeName(service.optString("BUSTYPE")));
                row.put("DEPTITME", service.optString("DEPARTURETIME"));
                row.put("ARRIVAL", service.optString("ARRIVALTIME"));
                row.put("FSTABBR", service.optString("FROM"));
                row.put("TSTABBR", service.optString("TO"));
                rows.put(row);
            }
            return rows.length() == 0 ? "N" : rows.toString();
        } catch (JSONException e) {
            return "0";
        }
    }

    /**
     * The passengers of one of the token's user's tickets, as TicketViewActivity reads them; a
     * passenger of a confirmed ticket is CONFIRMED until cancelled. "N" for a ticket that is
     * unknown or another user's, "1" for a bad token.
     */
    static String ticketView(WebServiceStandIn s, Map<String, String> p) {
        try {
            if (!s.validToken(p)) {
                return "1";
            }
            WebServiceStandIn.Ticket ticket = s.usersTicket(p, "tcktno");
            if (ticket == null) {
                return "N";
            }
            JSONObject service = s.service(ticket.serviceCode);
            JSONArray rows = new JSONArray();
            for (WebServiceStandIn.Passenger passenger : ticket.passengers) {
                JSONObject row = new JSONObject();
                row.put("SEATNO", passenger.seat);
                row.put("PASSENGERNAME", passenger.name);
                row.put("GENDER", passenger.gender);
                row.put("AGE", passenger.age);
                row.put("SOURCE", s.stationName(ticket.boardingCode));
                row.put("DESTINATION", s.stationName(service.optString("TO")));
                row.put("STATUS", !ticket.status.equals("CONFIRMED") ? ticket.status
                        : passenger.status.equals("BOOKED") ? "CONFIRMED" : passenger.status);
                rows.put(row);
            }
            return rows.toString();
        } catch (JSONException e) {
            return "0";
        }
    }
}
