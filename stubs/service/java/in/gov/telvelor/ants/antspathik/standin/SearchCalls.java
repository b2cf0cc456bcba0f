// Part of the web service stand-in (see WebServiceStandIn): the calls for journey search, bus lists and seat layouts.
package in.gov.telvelor.ants.antspathik.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

final class SearchCalls {
    private SearchCalls() {
    }

    static void register(WebServiceStandIn s) {
        s.calls.put("GetBusTypes", p -> s.validToken(p) ? s.data.optJSONArray("busTypes").toString() : "1");
        s.calls.put("SeatAvailability", p -> seatAvailability(s, p));
        s.calls.put("TotalRowCol", p -> totalRowCol(s, p));
        s.calls.put("SeatLayoutTable", p -> seatLayoutTable(s, p));
    }

    /**
     * The services from fromStationCode to ToStationCode of busTypeCode ("0" for all types) on
     * Jdate, with the seats still offered online and the fare; "0" for a token not issued.
     */
    static String seatAvailability(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "0";
        }
        String type = p.getOrDefault("busTypeCode", "0");
        JSONArray services = s.data.optJSONArray("services");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.optJSONObject(i);
            if (service.optString("FROM").equals(p.get("fromStationCode")) && service.optString("TO").equals(p.get("ToStationCode"))
                    && (type.equals("0") || service.optString("BUSTYPE").equals(type))) {
                List<String> held = s.heldSeats(service.optString("SERVICECODE"), p.getOrDefault("Jdate", ""));
                int seats = 0;
                JSONArray rows = layout(s, service);
                for (int r = 0; r < rows.length(); r++) {
                    for (String cell : rows.optString(r).split(" ")) {
                        if (Character.isDigit(cell.charAt(0)) && !cell.endsWith("X") && !held.contains(seatNumber(cell))) {
                            seats++;
                        }
                    }
                }
                answer.put(new JSONObject(Map.of("SERVICECODE", service.optString("SERVICECODE"),
                        "BUSSERVICETYPENAME", s.busTypeName(service.optString("BUSTYPE")),
                        "DEPARTURETIME", service.optString("DEPARTURETIME"), "ARRIVALTIME", service.optString("ARRIVALTIME"),
                        "TOTSEATS", String.valueOf(seats), "TOTFARE", service.optString("FARE"),
                        "TOTDISTANCE", service.optString("DISTANCE"), "SERVICERORJ", service.optString("SERVICERORJ"))));
            }
        }
        return answer.toString();
    }

    /** "rows-cols" of the service's seat layout; "0" for an unknown service, "1" for a token not issued. */
    static String totalRowCol(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        JSONObject service = s.service(p.getOrDefault("serviceCode", ""));
        if (service == null) {
            return "0";
        }
        JSONArray rows = layout(s, service);
        return rows.length() + "-" + rows.optString(0).split(" ").length;
    }

    /**
     * One entry per cell of the service's layout, row by row; seats held by a ticket on
     * journeyDate have STATUS "B". "0" for an unknown service, "1" for a token not issued.
     */
    static String seatLayoutTable(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        JSONObject service = s.service(p.getOrDefault("serviceCode", ""));
        if (service == null) {
            return "0";
        }
        List<String> held = s.heldSeats(service.optString("SERVICECODE"), p.getOrDefault("journeyDate", ""));
        JSONArray rows = layout(s, service);
        JSONArray cells = new JSONArray();
        for (int r = 0; r < rows.length(); r++) {
            String[] row = rows.optString(r).split(" ");
            for (int c = 0; c < row.length; c++) {
                String cell = row[c];
                boolean seat = Character.isDigit(cell.charAt(0));
                String type = !seat ? (cell.equals(".") ? "" : cell) : cell.endsWith("F") ? "F" : cell.endsWith("M") ? "M" : "G";
                cells.put(new JSONObject(Map.of("ROWNUMBER", String.valueOf(r + 1), "COLNUMBER", String.valueOf(c + 1),
                        "SEATNO", seat ? seatNumber(cell) : "", "SEATYN", cell.equals(".") ? "N" : "Y",
                        "TRAVELLERTYPECODE", type, "SEATAVAILFORONLBOOKING", seat && !cell.endsWith("X") ? "Y" : "N",
                        "STATUS", seat && held.contains(seatNumber(cell)) ? "B" : "V")));
            }
        }
        return cells.toString();
    }

    static JSONArray layout(WebServiceStandIn s, JSONObject service) {
        return s.data.optJSONObject("layouts").optJSONArray(service.optString("LAYOUT"));
    }

    /** The seat number of a layout cell without its F, M or X suffix. */
    static String seatNumber(String cell) {
        return cell.replaceAll("[FMX]$", "");
    }
}
