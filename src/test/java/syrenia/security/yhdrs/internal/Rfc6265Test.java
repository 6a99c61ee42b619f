/*
 * Tests Rfc6265 on the date forms that cookies use and on each failure rule, and checks that
 * rfc1123Date formats parsed times back to the same text.
 */
package syrenia.security.yhdrs.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import syrenia.security.yhdrs.execeptions.InvalidRFC6265DateException;

public class Rfc6265Test {
    static long parse(String date) throws InvalidRFC6265DateException {
        return new Rfc6265(date).parse_rfc6265_date().getTimeInMillis();
    }

    @Test
    public void acceptedForms() throws Exception {
        long nov6 = 784111777000L; // Sun, 06 Nov 1994 08:49:37 GMT
        assertEquals(nov6, parse("Sun, 06 Nov 1994 08:49:37 GMT"));
        // The two-digit year 94 becomes 1994 and the weekday is ignored; asctime order, a full
        // upper-case month name and a one-digit hour all give the same instant.
        assertEquals(nov6, parse("Sunday, 06-Nov-94 08:49:37 GMT"));
        assertEquals(nov6, parse("Sun Nov  6 08:49:37 1994"));
        assertEquals(nov6, parse("6 NOVEMBER 1994 8:49:37"));
        // Year 69 maps to 2069, not 1969.
        assertEquals(parse("01 Jan 2069 00:00:00"), parse("1 jan 69 0:0:0"));
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", Rfc6265.rfc1123Date(nov6));
        assertEquals("Mon, 29 Feb 2016 23:59:59 GMT", Rfc6265.rfc1123Date(parse("29 Feb 2016 23:59:59")));
    }

    @Test
    public void failureRules() {
        // The cases are: empty, each of the four parts missing, day 32 and day 0, year 1600, hour
        // 24, minute 60 and second 60, and two days that no calendar has.
        String[] bad = { "", "06 Nov 1994", "Nov 1994 08:49:37", "06 1994 08:49:37", "06 Nov 08:49:37",
                "32 Nov 1994 08:49:37", "0 Nov 1994 08:49:37", "06 Nov 1600 08:49:37", "06 Nov 1994 24:00:00",
                "06 Nov 1994 08:60:00", "06 Nov 1994 08:49:60", "30 Feb 2030 00:00:00", "29 Feb 2015 00:00:00" };
        for (String date : bad) {
            try {
                parse(date);
                fail("accepted " + date);
            } catch (InvalidRFC6265DateException expected) {
            }
        }
    }
}
