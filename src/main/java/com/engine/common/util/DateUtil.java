/*
 * Parses and formats date and time strings with java.time, with dates in ISO yyyy-MM-dd form and
 * times with or without seconds. Every time input goes through getTime, while the minute-shifting
 * helpers format back without seconds, so any seconds are lost in their output. Differences come
 * from ChronoUnit.between, which truncates partial units and is negative when the end precedes the
 * start.
 */
package com.engine.common.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * 日期工具，日期为 yyyy-MM-dd，时间为 yyyy-MM-dd HH:mm 或 yyyy-MM-dd HH:mm:ss
 */
public class DateUtil {

    public static final String yyyyMMddHHmm = "yyyy-MM-dd HH:mm";

    /**
     * The optional [:ss] section lets this one formatter read both the minute and the second
     * forms.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern(yyyyMMddHHmm);

    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static LocalDateTime getTime(String time) {
        return LocalDateTime.parse(time.trim(), TIME);
    }

    public static String beforeDay(String date, int days) {
        return LocalDate.parse(date).minusDays(days).toString();
    }

    public static String AfterDay(String date, int days) {
        return LocalDate.parse(date).plusDays(days).toString();
    }

    public static String getCurrentDateMinusDay(int days) {
        return LocalDate.now().minusDays(days).toString();
    }

    public static String getCurrentDate() {
        return LocalDate.now().toString();
    }

    public static String getCurrentTime() {
        return LocalDateTime.now().format(SECOND);
    }

    public static String beforeMinutes(String time, long minutes) {
        // Seconds are dropped in the output, so a time ending :30 shifted by 10 minutes comes back
        // ending :00 at the minute.
        return getTime(time).minusMinutes(minutes).format(MINUTE);
    }

    public static String AfterMinutes(String time, long minutes) {
        return getTime(time).plusMinutes(minutes).format(MINUTE);
    }

    /**
     * 从 start 到 end 的分钟数
     */
    public static int getBetWeenMinutes(String start, String end) {
        // Partial minutes are truncated, so 08:00:30 to 08:01:00 counts as 0, and the long is
        // narrowed to int.
        return (int) ChronoUnit.MINUTES.between(getTime(start), getTime(end));
    }

    /**
     * 按 pattern 的精度读两个时间，返回从 start 到 end 的分钟数
     */
    public static long getBetWeenMinutes(String start, String end, String pattern) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
        // Formatting and reparsing first truncates both times to the pattern's precision, so with
        // the minute pattern 08:00:59 to 08:01:00 counts as 1 instead of 0. The pattern needs date
        // and time fields, or parsing into LocalDateTime fails.
        return ChronoUnit.MINUTES.between(LocalDateTime.parse(getTime(start).format(formatter), formatter),
                LocalDateTime.parse(getTime(end).format(formatter), formatter));
    }

    /**
     * The same date gives 0, and an earlier endDate gives a negative count.
     */
    public static int getBetWeenDays(String startDate, String endDate) {
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(startDate), LocalDate.parse(endDate));
    }
}
