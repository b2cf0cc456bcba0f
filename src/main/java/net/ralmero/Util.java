package net.ralmero;

import java.util.regex.Pattern;

public final class Util {
    private static final Pattern IP_ADDRESS = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private Util() {
    }

    /** True when the host is written as an IPv4 or IPv6 address rather than a name. */
    public static boolean verifyAsIpAddress(String host) {
        return IP_ADDRESS.matcher(host).matches();
    }
}
