/*
 * Checks static helpers of LMApplication: isValid over one or more strings, getUserColor for each
 * user type set through setUType, and formatSeconds. Before each test, setUp assigns the static
 * context from Robolectric's application.
 */
package com.fenvirex.LMApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LMApplicationTest {

    @Before
    public void setUp() {
        LMApplication.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void isValidRejectsEmptyAndPlaceholderStrings() {
        // With several arguments, the call is true only if every one passes. Here "a" and "0" both
        // pass, while a single "undefined" below fails the whole call.
        assertTrue(LMApplication.isValid("a", "0"));
        // The cast passes null as one String argument rather than as a null array.
        assertFalse(LMApplication.isValid((String) null));
        assertFalse(LMApplication.isValid(""));
        assertFalse(LMApplication.isValid("null"));
        assertFalse(LMApplication.isValid("(null)"));
        assertFalse(LMApplication.isValid("ok", "undefined"));
    }

    @Test
    public void userColorFollowsUserType() {
        // Each pair is a user type and its expected colour. The empty string and "null" share one
        // colour, "5" and "6" share another, and "3" and the unknown "x" both get #000000.
        String[][] cases = {{"1", "#5E5BEA"}, {"2", "#42a835"}, {"4", "#ff0000"}, {"5", "#34b7cf"},
                {"6", "#34b7cf"}, {"3", "#000000"}, {"", "#D53C3E"}, {"null", "#D53C3E"}, {"x", "#000000"}};
        for (String[] c : cases) {
            LMApplication.setUType(c[0]);
            // The user type is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], LMApplication.getUserColor());
        }
    }

    @Test
    public void formatSecondsPadsOnlyHours() {
        // 3725 s is 1 h 2 min 5 s: the hours are padded to "01" but the minutes and seconds stay
        // "2" and "5"; 36000 s gives "10:0:0".
        assertEquals("01:2:5", LMApplication.formatSeconds("3725"));
        assertEquals("10:0:0", LMApplication.formatSeconds("36000"));
    }
}
