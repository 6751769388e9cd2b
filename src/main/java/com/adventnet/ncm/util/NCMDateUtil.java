/*
 * Formats stored dates and epoch times as the day-month-year texts shown to users, using two fixed
 * formatters shared by both methods.
 */
package com.adventnet.ncm.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Date texts shown to users.
 */
public class NCMDateUtil {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yyyy");
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss");

    /**
     * A database date or timestamp text ("2025-03-31" or "2025-03-31 00:00:00.0") as "31-Mar-2025";
     * null or empty gives null.
     */
    public static String parseDate(String dbDate) {
        if (NCMCommonUtil.isNullOrEmpty(dbDate)) {
            return null;
        }
        // Only the first ten characters are parsed as an ISO date, so any time part is dropped; a
        // text shorter than ten characters throws.
        return LocalDate.parse(dbDate.substring(0, 10)).format(DATE_FORMAT);
    }

    /**
     * Epoch milliseconds, as text, as "31-Mar-2025 14:05:00" in the server's time zone.
     */
    public static String getAsDateWithTimeFromTimestamp(String epochMillis) {
        // A null or non-numeric text throws NumberFormatException; the zone is the JVM default at
        // the time of the call.
        return Instant.ofEpochMilli(Long.parseLong(epochMillis)).atZone(ZoneId.systemDefault()).format(DATE_TIME_FORMAT);
    }
}
