// Part of the web service stand-in (see WebServiceStandIn): the calls for passengers, payment and booking status.
package in.gov.telvelor.ants.antspathik.standin;

final class BookingCalls {
    private BookingCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
