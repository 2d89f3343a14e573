package org.jeecg.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the platform's date helpers, with the members the module calls.
 */
public class DateUtils {

    public static Date getDate() {
        return new Date();
    }

    public static Timestamp getTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static String formatDateTime() {
        return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String src, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(src);
    }
}
