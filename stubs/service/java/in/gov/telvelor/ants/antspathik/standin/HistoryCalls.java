// Part of the web service stand-in (see WebServiceStandIn): the calls for booking history and ticket view.
package in.gov.telvelor.ants.antspathik.standin;

final class HistoryCalls {
    private HistoryCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
