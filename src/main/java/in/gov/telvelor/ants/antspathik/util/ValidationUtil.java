package in.gov.telvelor.ants.antspathik.util;

public class ValidationUtil {
    /** True when the name holds anything but letters and spaces, which the form rejects. */
    public static boolean isInvalidName(String name) {
        // An empty name fails the pattern too, because + needs at least one character.
        return !name.matches("[a-zA-Z ]+");
    }
}
