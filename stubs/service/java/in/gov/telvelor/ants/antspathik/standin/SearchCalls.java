// Part of the web service stand-in (see WebServiceStandIn): the calls for journey search, bus lists and seat layouts.
package in.gov.telvelor.ants.antspathik.standin;

final class SearchCalls {
    private SearchCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
