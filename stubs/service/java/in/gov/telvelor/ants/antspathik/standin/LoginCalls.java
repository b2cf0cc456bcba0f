// Part of the web service stand-in (see WebServiceStandIn): the calls for sign-in and registration.
package in.gov.telvelor.ants.antspathik.standin;

final class LoginCalls {
    private LoginCalls() {
    }

    static void register(WebServiceStandIn s) {
    }
}
