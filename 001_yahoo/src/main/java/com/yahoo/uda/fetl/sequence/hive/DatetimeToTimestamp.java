/*
 * Converts a yyyy-MM-dd HH:mm:ss string, optionally single-quoted, read in the zone named by the
 * second argument (UTC when null), into whole epoch seconds as a string.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DatetimeToTimestamp implements ValueTransformer {
    public String transform (String datetime, String timezone) {
        try {

            Date date = null;

            if (datetime == null) {
                throw new Exception("datetime is null");
            }
            if (timezone == null) {
                timezone = new String("UTC");
            }

            // parse date string
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            inputFormat.setTimeZone(TimeZone.getTimeZone(timezone));

            if (datetime.charAt(0) == '\'') {
                datetime = datetime.substring(1);
            }
            if (datetime.charAt(datetime.length() - 1) == '\'') {
                datetime = datetime.substring(0, datetime.length() - 1);
            }

            date = inputFormat.parse(datetime);

            // Integer division drops the milliseconds, e.g. 1500 ms gives "1".
            return String.valueOf(date.getTime() / 1000);
        }
        catch (Exception e) {
            // On any failure the input is returned, minus any quotes already stripped; a null
            // datetime returns null.
            return datetime;
        }
    }
}
