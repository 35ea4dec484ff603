/*
 * Converts dates for display. Server text in "yyyy-MM-dd" form becomes "M月d日", and a year, month
 * and day give the Chinese weekday name. One shared instance holds both SimpleDateFormat objects,
 * which are not thread-safe, so transformDate is synchronized.
 */
package com.yzq.ikan.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 *
 */
public class DateHelper {

    private static DateHelper mInstance;
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private SimpleDateFormat mServerFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat mShowFormat = new SimpleDateFormat("M月d日", Locale.CHINA);

    public static synchronized DateHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DateHelper();
        }
        return mInstance;
    }

    /**
     * Turns a server date "yyyy-MM-dd" (anything after the day, such as a time, is ignored) into
     * the shown form, e.g. "2014-03-07" gives "3月7日". Text that is not such a date, like "null"
     * or a placeholder, comes back unchanged.
     */
    public synchronized String transformDate(String date) {
        if (date == null) {
            return null;
        }
        // Parsing with a ParsePosition returns null on failure instead of throwing. It also stops
        // after the day without needing the rest of the text, which is why a trailing time is
        // ignored.
        Date parsed = mServerFormat.parse(date, new ParsePosition(0));
        if (parsed == null) {
            return date;
        }
        return mShowFormat.format(parsed);
    }

    /**
     * The weekday of a date, e.g. 2014, 3, 7 gives "星期五". month counts from 1.
     */
    public String parseDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the time of day and the other fields left from the current moment, so only
        // the date set next counts.
        calendar.clear();
        calendar.set(year, month - 1, day);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // WEEKDAYS. For example, 2014, 3, 7 is a Friday, which is 6, giving index 5, "星期五".
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
