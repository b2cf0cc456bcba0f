/*
 * Holds one booking-history row as immutable strings read through getters. The constructor copies
 * ten of its twelve arguments into final fields.
 */
package in.gov.telvelor.ants.antspathik.model;

/** One ticket of the user's booking history. */
public class BookingHistoryItem {
    /**
     * All fields are final and set only in the constructor, so an item never changes after it is
     * built.
     */
    private final String ticketNumber, journeyDate, bookingDate, ticketStatus, serviceCode,
            busType, departureTime, arrivalTime, fromStation, toStation;

    /**
     * Every parameter is a String, so swapped arguments compile without error. Callers must follow
     * this exact order.
     */
    public BookingHistoryItem(String ticketNumber, String journeyDate, String tripCode, String bookingDate,
                              String ticketStatus, String ticketIsPrint, String serviceCode, String busType,
                              String departureTime, String arrivalTime, String fromStation, String toStation) {
        this.ticketNumber = ticketNumber;
        this.journeyDate = journeyDate;
        this.bookingDate = bookingDate;
        this.ticketStatus = ticketStatus;
        this.serviceCode = serviceCode;
        this.busType = busType;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.fromStation = fromStation;
        this.toStation = toStation;
    }

    public String getTicketNumber() { return ticketNumber; }
    public String getJourneyDate() { return journeyDate; }
    public String getBookingDate() { return bookingDate; }
    public String getTicketStatus() { return ticketStatus; }
    public String getServiceCode() { return serviceCode; }
    public String getBusType() { return busType; }
    public String getDepartureTime() { return departureTime; }
    public String getArrivalTime() { return arrivalTime; }
    public String getFromStation() { return fromStation; }
    public String getToStation() { return toStation; }
}
