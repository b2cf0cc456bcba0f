// Part of the web service stand-in (see WebServiceStandIn): the calls for complaints.
package in.gov.telvelor.ants.antspathik.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ComplaintCalls {
    /** Complaints in the order they came, each with its number, fields as sent, date and state. */
    private static final List<Map<String, String>> complaints = new ArrayList<>();

    private ComplaintCalls() {
    }

    static void register(WebServiceStandIn s) {
        s.calls.put("GetGrievanceType", p -> {
            if (!s.validToken(p)) {
                return "1";
            }
            JSONArray types = s.data.optJSONArray("grievanceTypes");
            return types.length() == 0 ? "NOGRIEVANCE" : types.toString();
        });
        s.calls.put("insertGrievancePic", p -> insert(s, p));
        s.calls.put("GrievanceStatus", p -> status(s, p));
    }

    /** The stored complaints, for tests. */
    public static synchronized List<Map<String, String>> complaints() {
        return new ArrayList<>(complaints);
    }

    /**
     * Stores a complaint sent by SOAP and answers "Y"; "1" for a bad token, "N" for an unknown
     * category and sub-category pair.
     */
    private static synchronized String insert(WebServiceStandIn s, Map<String, String> p) {
        if (!s.tokens.containsKey(p.getOrDefault("bookingToken", "").trim())) {
            return "1";
        }
        JSONObject type = type(s, p.get("categoryId"), p.get("subCategoryId"));
        if (type == null) {
            return "N";
        }
        Map<String, String> complaint = new LinkedHashMap<>();
        complaint.put("number", "GRV" + String.format("%05d", complaints.size() + 1));
        complaint.put("userId", p.get("userId"));
        complaint.put("categoryId", p.get("categoryId"));
        complaint.put("category", type.optString("CATEGORYNAME"));
        complaint.put("subCategoryId", p.get("subCategoryId"));
        complaint.put("subCategory", type.optString("SUBCATEGORYNAME"));
        complaint.put("remarks", p.get("remarks"));
        complaint.put("busNo", p.get("busNo"));
        complaint.put("ticketNumber", p.get("ticketNumber"));
        complaint.put("latitude", p.get("latitude"));
        complaint.put("longitude", p.get("longitude"));
        complaint.put("photo1", p.get("photo1"));
        complaint.put("photo2", p.get("photo2"));
        complaint.put("date", new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(new Date()));
        complaint.put("state", "OPEN");
        complaints.add(complaint);
        return "Y";
    }

    private static JSONObject type(WebServiceStandIn s, String categoryId, String subCategoryId) {
        JSONArray types = s.data.optJSONArray("grievanceTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            if (type.optString("CATEGORYID").equals(categoryId) && type.optString("SUBCATEGORYID").equals(subCategoryId)) {
                return type;
            }
        }
        return null;
    }

    /** The user's complaints as a JSON array (empty when none), "1" for a bad token. */
    private static synchronized String status(WebServiceStandIn s, Map<String, String> p) {
        if (!s.validToken(p)) {
            return "1";
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> complaint : complaints) {
            if (p.getOrDefault("userId", "").trim().equals(complaint.get("userId"))) {
                list.put(new JSONObject(Map.of("GRIEVANCENO", complaint.get("number"),
                        "CATEGORYNAME", complaint.get("category"), "SUBCATEGORYNAME", complaint.get("subCategory"),
                        "GRIEVANCEDATE", complaint.get("date"), "STATUS", complaint.get("state"))));
            }
        }
        return list.toString();
    }
}
