/*
 * Carries one completed journey as immutable strings. The booking reference and journey date are
 * public final fields, while the stations, departure time, seat and bus number are read through
 * getters.
 */
package in.gov.telvelor.ants.antspathik.model;

/** One completed journey that the user may rate. */
public class JourneyInfo {
    public final String bookingRef, journeyDate;
    private final String fromStation, toStation, departureTime, seatNo, busNo;

    /**
     * The departure time is the third argument, before the stations, unlike the field order.
     */
    public JourneyInfo(String bookingRef, String journeyDate, String departureTime, String fromStation,
                       String toStation, String seatNo, String busNo) {
        this.bookingRef = bookingRef;
        this.journeyDate = journeyDate;
        this.departureTime = departureTime;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.seatNo = seatNo;
        this.busNo = busNo;
    }

    public String getFromStation() { return fromStation; }
    public String getToStation() { return toStation; }
    public String getDepartureTime() { return departureTime; }
    public String getSeatNo() { return seatNo; }
    public String getBusNo() { return busNo; }
}
