/*
 * Holds one passenger of a pending reservation as immutable strings set by the constructor. Age
 * and fare stay text, so any arithmetic or sorting on them needs parsing by the caller.
 */
package in.gov.telvelor.ants.antspathik.model;

/** One passenger of a reservation whose journey is not yet completed. */
public class ReservationInfo {
    private final String ticketNo, passengerName, age, gender, status, boardingPoint, fare, route;

    /**
     * Takes eight positional Strings in the same order as the getters. A reservation with several
     * passengers becomes one instance per passenger, each repeating the ticket number.
     */
    public ReservationInfo(String ticketNo, String passengerName, String age, String gender, String status,
                           String boardingPoint, String fare, String route) {
        this.ticketNo = ticketNo;
        this.passengerName = passengerName;
        this.age = age;
        this.gender = gender;
        this.status = status;
        this.boardingPoint = boardingPoint;
        this.fare = fare;
        this.route = route;
    }

    public String getTicketNo() { return ticketNo; }
    public String getPassengerName() { return passengerName; }
    public String getAge() { return age; }
    public String getGender() { return gender; }
    public String getStatus() { return status; }
    public String getBoardingPoint() { return boardingPoint; }
    public String getFare() { return fare; }
    public String getRoute() { return route; }
}
