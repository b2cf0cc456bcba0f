// Part of the web service stand-in (see WebServiceStandIn): the calls for complaints.
package in.gov.telvelor.ants.antspathik.standin;

final class ComplaintCalls {
    private ComplaintCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
