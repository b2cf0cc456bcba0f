// Part of the web service stand-in (see WebServiceStandIn): the calls for passengers, payment and booking status.
package in.gov.telvelor.ants.antspathik.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class BookingCalls {
    private BookingCalls() {
    }

    static void register(WebServiceStandIn s) {
        s.calls.put("GetPassengersIdProofs", p -> s.validToken(p) ? s.data.optJSONArray("idProofs").toString() : "1");
        s.calls.put("GetCONSESSION", p -> s.validToken(p) ? s.data.optJSONArray("concessions").toString() : "1");
        s.calls.put("boardingStations", p -> boardingStations(s, p));
        s.calls.put("insertPassengers", p -> insertPassengers(s, p, "G"));
        s.calls.put("insertPassengersRegUser", p -> insertPassengers(s, p, "R"));
        s.calls.put("SBIPGClick", p -> sbiClick(s, p));
        s.calls.put("SBIPGStatus", p -> sbiStatus(s, p));
    }

    /** The stops of serviceCode as [{STNAME, STCODE}]; "0" for an unknown service, "1" for a token not issued. */
    static String boardingStations(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        JSONObject service = s.service(p.getOrDefault("serviceCode", ""));
        if (service == null) {
            return "0";
        }
        JSONArray stops = service.optJSONArray("STOPS");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < stops.length(); i++) {
            answer.put(new JSONObject(Map.of("STNAME", s.stationName(stops.optString(i)), "STCODE", stops.optString(i))));
        }
        return answer.toString();
    }

    /**
     * Holds the seats of outputString (passengers joined by "_", each
     * name,gender,age,seat,CATEGORY-0,0,fatherName,hasId,proof,idNumber) for a new pending ticket
     * and answers its number; "2" when a seat is already held, "3" for data it cannot read, "1"
     * for a token not issued. journeyDate comes as dd/MM/yyyy.
     */
    static String insertPassengers(WebServiceStandIn s, Map<String, String> p, String userType) {
        if (!s.validToken(p)) {
            return "1";
        }
        String[] user = p.getOrDefault("userDetail_IdMobileEmail", "").trim().split(",", -1);
        String[] records = p.getOrDefault("outputString", "").trim().split("_");
        List<String[]> passengers = new ArrayList<>();
        for (String record : records) {
            String[] fields = record.split(",", -1);
            if (fields.length != 10) {
                return "3";
            }
            passengers.add(fields);
        }
        if (user.length != 3 || !p.getOrDefault("journeyDate", "").trim().matches("\\d{2}/\\d{2}/\\d{4}")) {
            return "3";
        }
        String number = s.book(user[0], userType, p.getOrDefault("serviceCode", "").trim(),
                p.get("journeyDate").trim().replace("/", "-"), p.getOrDefault("boardingStation", "").trim(),
                user[1], user[2], passengers);
        WebServiceStandIn.Ticket ticket = s.tickets.get(number);
        for (int i = 0; ticket != null && i < passengers.size(); i++) {
            String[] fields = passengers.get(i);
            WebServiceStandIn.Passenger passenger = ticket.passengers.get(i);
            passenger.category = fields[4].replaceFirst("-0$", "");
            passenger.fatherName = fields[6];
            passenger.hasId = fields[7];
            passenger.proof = fields[8];
            passenger.idNumber = fields[9];
        }
        return number;
    }

    /** "T" when strTicketNo is a pending ticket of the user userEmailId, else "F"; "1" for a token not issued. */
    static String sbiClick(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        WebServiceStandIn.Ticket ticket = s.tickets.get(p.getOrDefault("strTicketNo", "").trim());
        return ticket != null && ticket.status.equals("PENDING")
                && ticket.userId.equals(p.getOrDefault("userEmailId", "").trim()) ? "T" : "F";
    }

    /**
     * The bank's answer for ticketNo, which settles the ticket: "Y" when paid (CONFIRMED), "N"
     * when not (FAILED, seats released) or for a ticket of another user; "1" for a token not issued.
     */
    static String sbiStatus(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        WebServiceStandIn.Ticket ticket = s.usersTicket(p, "ticketNo");
        return ticket != null && s.settlePayment(ticket.number).equals("CONFIRMED") ? "Y" : "N";
    }
}
