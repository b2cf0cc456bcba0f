package in.gov.telvelor.ants.antspathik.model;

/**
 * One ticket that can still be cancelled. The list row shows the ticket number, journey date, bus
 * type, departure, arrival, source - destination and booking date.
 */
public class BookingInfo {
    /**
     * These two are public final fields read directly. The other values are reached only through
     * the getters below.
     */
    public final String busServiceTypeName, departureTime;
    private final String ticketNo, journeyDate, arrivalTime, source, destination, bookingDateTime;

    /**
     * Every value is stored as text, exactly as given. Nothing is parsed or checked here, so a
     * null or empty value reaches the getters unchanged.
     */
    public BookingInfo(String ticketNo, String journeyDate, String departureTime, String arrivalTime, String source,
                       String destination, String bookingDateTime, String tripDate, String serviceCode,
                       String busServiceTypeName) {
        this.ticketNo = ticketNo;
        this.journeyDate = journeyDate;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.source = source;
        this.destination = destination;
        this.bookingDateTime = bookingDateTime;
        this.busServiceTypeName = busServiceTypeName;
    }

    public String getTicketNo() { return ticketNo; }
    public String getJourneyDate() { return journeyDate; }
    public String getArrivalTime() { return arrivalTime; }
    public String getSource() { return source; }
    public String getDestination() { return destination; }
    public String getBookingDateTime() { return bookingDateTime; }
}
