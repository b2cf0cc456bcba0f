// Part of the web service stand-in (see WebServiceStandIn): the calls for cancellation and refunds.
package in.gov.telvelor.ants.antspathik.standin;

final class CancelCalls {
    private CancelCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
