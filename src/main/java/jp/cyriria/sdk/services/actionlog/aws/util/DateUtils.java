package jp.cyriria.sdk.services.actionlog.aws.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Stands in for the AWS SDK class of the same name (the AWS SDK is not served here), written from
 * its callers: parses AWS time stamps such as STS's Expiration "2014-11-14T12:00:00Z".
 */
public class DateUtils {

    /**
     * Parses dateString with the SimpleDateFormat pattern, read as UTC.
     *
     * @throws IllegalArgumentException if dateString does not fit the pattern
     */
    public static Date parse(String pattern, String dateString) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + dateString, e);
        }
    }
}
