package in.gov.telvelor.ants.antspathik.model;

/**
 * One ticket that can still be cancelled. The list row shows the ticket number (name), journey
 * date, bus type (token), departure (code), arrival (time), source - destination (seatNo - fare)
 * and booking date (type).
 */
public class BookingInfo {
    public final String token, code;
    private final String name, journeyDate, time, seatNo, fare, type;

    public BookingInfo(String ticketNo, String journeyDate, String departureTime, String arrivalTime, String source,
                       String destination, String bookingDateTime, String tripDate, String serviceCode,
                       String busServiceTypeName) {
        this.name = ticketNo;
        this.journeyDate = journeyDate;
        this.code = departureTime;
        this.time = arrivalTime;
        this.seatNo = source;
        this.fare = destination;
        this.type = bookingDateTime;
        this.token = busServiceTypeName;
    }

    public String getName() { return name; }
    public String getJourneyDate() { return journeyDate; }
    public String getTime() { return time; }
    public String getSeatNo() { return seatNo; }
    public String getFare() { return fare; }
    public String getType() { return type; }
}
