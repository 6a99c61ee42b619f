package syrenia.security.yhdrs.internal;

import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syrenia.security.yhdrs.execeptions.InvalidRFC6265DateException;

/**
 * Cookie dates: parsing follows the cookie-date algorithm of RFC 6265 section 5.1.1, and
 * rfc1123Date writes the form used in an expires attribute.
 */
public class Rfc6265
{
    private static final Pattern DELIMITERS = Pattern.compile("[\\x09\\x20-\\x2F\\x3B-\\x40\\x5B-\\x60\\x7B-\\x7E]+");

    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\D.*)?", Pattern.DOTALL);

    private static final Pattern DAY_OF_MONTH = Pattern.compile("(\\d{1,2})(?:\\D.*)?", Pattern.DOTALL);

    private static final Pattern YEAR = Pattern.compile("(\\d{2,4})(?:\\D.*)?", Pattern.DOTALL);

    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    private final String date;

    public Rfc6265(String date)
    {
        this.date = date;
    }

    /**
     * Parse the date of a cookie's expires attribute.
     * 
     * @return the date, in UTC
     * @throws InvalidRFC6265DateException
     *             when a part is missing or out of range, or the day does not exist in the month
     */
    public Calendar parse_rfc6265_date() throws InvalidRFC6265DateException
    {
        Matcher time = null;
        Matcher dayOfMonth = null;
        Matcher year = null;
        int month = -1;

        for (String token : DELIMITERS.split(date))
        {
            Matcher m;
            int found;
            if (token.isEmpty())
                continue;
            if (null == time && (m = TIME.matcher(token)).matches())
                time = m;
            else if (null == dayOfMonth && (m = DAY_OF_MONTH.matcher(token)).matches())
                dayOfMonth = m;
            else if (-1 == month && -1 != (found = monthOf(token)))
                month = found;
            else if (null == year && (m = YEAR.matcher(token)).matches())
                year = m;
        }

        if (null == time || null == dayOfMonth || -1 == month || null == year)
            throw new InvalidRFC6265DateException("missing date part: " + date);

        int y = Integer.parseInt(year.group(1));
        if (y >= 70 && y <= 99)
            y += 1900;
        else if (y <= 69)
            y += 2000;

        int day = Integer.parseInt(dayOfMonth.group(1));
        int hour = Integer.parseInt(time.group(1));
        int minute = Integer.parseInt(time.group(2));
        int second = Integer.parseInt(time.group(3));

        if (day < 1 || day > 31 || y < 1601 || hour > 23 || minute > 59 || second > 59)
            throw new InvalidRFC6265DateException("date part out of range: " + date);

        try
        {
            LocalDateTime when = LocalDateTime.of(y, month, day, hour, minute, second);
            return GregorianCalendar.from(when.atZone(ZoneOffset.UTC));
        }
        catch (DateTimeException e)
        {
            throw new InvalidRFC6265DateException("no such date: " + date, e);
        }
    }

    /**
     * @return 1 to 12 when the token starts with a month's first three letters, in any case, else -1
     */
    private static int monthOf(String token)
    {
        int index = (token.length() < 3) ? -1 : MONTHS.indexOf(token.substring(0, 3).toLowerCase(Locale.US));
        return (index % 3 == 0) ? index / 3 + 1 : -1;
    }

    /**
     * Format a time as an RFC 1123 date, for example "Fri, 01 Jan 2100 00:00:00 GMT".
     * 
     * @param millis
     *            milliseconds since the epoch
     * @return the formatted date
     */
    public static String rfc1123Date(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }
}
