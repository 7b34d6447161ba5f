package util;

import java.util.regex.Pattern;

/**
 * Mainland China mobile numbers: 11 digits, "1" then 3-9, then nine digits.
 */
public class PhoneUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValid(String tel) {
        // Null gives false, not an exception. matches() needs the whole string, so spaces or a
        // prefix fail.
        return tel != null && MOBILE.matcher(tel).matches();
    }
}
