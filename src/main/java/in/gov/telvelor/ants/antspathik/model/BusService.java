/*
 * Holds one row of the bus list as plain strings that the constructor sets once and the getters
 * read back. Nothing is parsed or checked, so the fare, times and seat counts keep whatever text
 * the caller passed in.
 */
package in.gov.telvelor.ants.antspathik.model;

/** One bus service of the searched route and date, as the bus list shows it. */
public class BusService {
    private final String serviceCode, busType, route, departureTime, arrivalTime, seatAvailability, fare,
            journeyType, bookingStatus;

    /**
     * All arguments are positional Strings. Swapping two of them, such as the departure and
     * arrival times, still compiles but shows the wrong values.
     */
    public BusService(String serviceCode, String busType, String route, String departureTime, String arrivalTime,
                      String seatAvailability, String fare, String distance, String journeyType, String bookingStatus) {
        this.serviceCode = serviceCode;
        this.busType = busType;
        this.route = route;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.seatAvailability = seatAvailability;
        this.fare = fare;
        this.journeyType = journeyType;
        this.bookingStatus = bookingStatus;
    }

    public String getServiceCode() { return serviceCode; }
    public String getBusType() { return busType; }
    public String getRoute() { return route; }
    public String getDepartureTime() { return departureTime; }
    public String getArrivalTime() { return arrivalTime; }
    public String getSeatAvailability() { return seatAvailability; }
    public String getFare() { return fare; }
    public String getJourneyType() { return journeyType; }
    /** "Y" when the service is open for booking, else "N". */
    public String getBookingStatus() { return bookingStatus; }
}
