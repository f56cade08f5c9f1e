/*
 * Reformats a datetime string into the SimpleDateFormat pattern passed as arg. Three input shapes
 * are tried in turn: yyyy-MM-dd HH:mm:ss, then epoch seconds if the text starts with 1, otherwise
 * yyyyMMddHHmm. A zone set through setTimeZone applies to both parsing and formatting; without one
 * the JVM default zone is used.
 */
package com.yahoo.uda.fetl.sequence.hive;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DatetimeToDateStamp implements ValueTransformer {
    TimeZone timezone = null;
    DatetimeToDateStamp(){}

    public void setTimeZone(String timezone) {
        // Stores a clone of the named zone, so later changes to the shared TimeZone object do not
        // reach it.
        this.timezone = (TimeZone) (TimeZone.getTimeZone(timezone)).clone();
    }

    public String transform (String datetime, String arg) {
        try {
            Date date = null;

            // parse date string
            if (datetime.charAt(0) == '\'') {
                // One surrounding single quote is dropped on each side; an empty string throws
                // here and surfaces as RuntimeException.
                datetime = datetime.substring(1);
            }
            if (datetime.charAt(datetime.length() - 1) == '\'') {
                datetime = datetime.substring(0, datetime.length() - 1);
            }

            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if ( timezone != null ) {
                inputFormat.setTimeZone(timezone);
            }
            // Built before parsing, so an invalid arg pattern fails even for well-formed input.
            DateFormat outputFormat = new SimpleDateFormat(arg);
            if ( timezone != null ) {
                outputFormat.setTimeZone(timezone);
            }

            try {
                // yyyy-MM-dd HH:mm:ss
                date = inputFormat.parse(datetime);
            } catch (Throwable ex) {
                // E.g. "100" fails the first pattern and becomes 100 seconds, Date(100000);
                // non-numeric text starting with 1 throws NumberFormatException.
                if (datetime.charAt(0) == '1') {
                    // epoch time
                    long ts = Long.parseLong(datetime);
                    date = new Date(ts * 1000);
                } else {
                    // yyyyMMddHHmm
                    inputFormat = new SimpleDateFormat("yyyyMMddHHmm");
                    if ( timezone != null ) {
                        inputFormat.setTimeZone(timezone);
                    }
                    date = inputFormat.parse(datetime);
                }
            }

            return outputFormat.format(date);

        }
        catch (Exception e) {
            // Only the message is kept, not the original exception.
            throw new RuntimeException(e.getMessage());
        }
    }
}
