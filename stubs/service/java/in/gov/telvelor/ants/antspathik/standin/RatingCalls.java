// Part of the web service stand-in (see WebServiceStandIn): the calls for journey ratings and bus tracking.
package in.gov.telvelor.ants.antspathik.standin;

final class RatingCalls {
    private RatingCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
