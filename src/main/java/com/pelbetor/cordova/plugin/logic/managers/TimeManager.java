package com.pelbetor.cordova.plugin.logic.managers;

import android.content.Context;

import com.pelbetor.cordova.plugin.logic.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the screens show them, in the LocaleManager's locale.
 */
public class TimeManager {
    private final LocaleManager localeManager;

    public TimeManager(Context context, LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public String toString(Date date, TimeFormat format) {
        return new SimpleDateFormat(format.pattern, localeManager.getLocale()).format(date);
    }

    /**
     * Calendar days from the day of "from" to the day of "to", e.g. yesterday 23:00 to today 08:00
     * is 1.
     */
    public int daysBetween(Date from, Date to) {
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000d);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = DateUtils.getCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * "_two" puts the time on a second line; "_7_" is the " / " between date and time.
     */
    public enum TimeFormat {
        D("d"),
        MMMM("MMMM"),
        YYYY("yyyy"),
        HHMM("HH:mm"),
        DDMMYYYY("dd/MM/yyyy"),
        DDMMYYYY_HH_mm_two("dd/MM/yyyy\nHH:mm"),
        D_MMMM_7_HH_mm_ss("d MMMM / HH:mm:ss"),
        D_MMMM_YYYY_7_HH_mm_ss("d MMMM yyyy / HH:mm:ss");

        private final String pattern;

        TimeFormat(String pattern) {
            this.pattern = pattern;
        }
    }
}
