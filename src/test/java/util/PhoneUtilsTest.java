/*
 * Checks PhoneUtils.isValid: eleven digits starting 13 or 19 pass. A second digit of 2, ten or
 * twelve digits, embedded spaces, a leading 2 and null all fail.
 */
package util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneUtilsTest {

    @Test
    public void mainlandMobileNumbersAreElevenDigitsStartingOneThreeToNine() {
        assertTrue(PhoneUtils.isValid("13812345678"));
        assertTrue(PhoneUtils.isValid("19912345678"));
        assertFalse(PhoneUtils.isValid("12812345678"));
        assertFalse(PhoneUtils.isValid("1381234567"));
        assertFalse(PhoneUtils.isValid("138123456789"));
        assertFalse(PhoneUtils.isValid("138 1234 5678"));
        assertFalse(PhoneUtils.isValid("23812345678"));
        assertFalse(PhoneUtils.isValid(null));
    }
}
