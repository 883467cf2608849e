package com.zalterel.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalterel.android.R;
import com.zalterel.android.model.DifferenceTypes;

import java.util.Date;

public final class DateFormatter {
	/**
	 * Returns the string resource to be used for formatting a time difference at some specific level
	 * @param differenceCode a {@code Difference.ordinal()} value + 1
	 * @return a string resource ID to be used when formatting the difference at different granularity levels
	 */
	public static int getDifferenceStringRes(int differenceCode) {
		// The code is ordinal + 1, so 0 or a value above the enum size throws
		// ArrayIndexOutOfBoundsException before the switch.
		final DifferenceTypes.Difference difference = DifferenceTypes.Difference.values()[differenceCode - 1];
		switch (difference) {
			case YESTERDAY:
				return R.string.difference_yesterday;
			case TODAY:
				return R.string.difference_today;
			case ONE_SECOND:
				return R.string.difference_one_second;
			case SECONDS:
				return R.string.difference_seconds;
			case FUTURE:
				return R.string.difference_future;
			case MINUTES_AGO:
				return R.string.difference_minutes_ago;
		    case ONE_HOUR:
			    return R.string.difference_one_hour;
		    case HOURS:
			    return R.string.difference_hours;
		    case DAYS_AGO:
			    return R.string.difference_days_ago;
		    case ONE_WEEK_AGO:
			    return R.string.difference_one_week_ago;
		    case TWO_WEEKS_AGO:
			    return R.string.difference_two_weeks_ago;
		    case ONE_MONTH:
			    return R.string.difference_one_month;
		    case MONTHS_AGO:
			    return R.string.difference_months_ago;
		    case YEARS_AGO:
			    return R.string.difference_years_ago;
		    case ONE_YEAR_AGO:
			    return R.string.difference_one_year_ago;
		    case ONE_MINUTE_AGO:
			    return R.string.difference_one_minute_ago;
		}
		// Only reached if the enum gains a constant not handled above.
		throw new RuntimeException("What are you trying to do? Are some resources missing?");
	}


    /**
     * Returns the date of the given Date without the year, for display only.
     * @param date a date
     * @return the formatted date, or an empty string if null
     */
    public static String formatDateWithoutYear(Context ctx, Date date) {
					if (date == null) return "";
					return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
	    }

    /**
     * Shows the date and year but no time.
     */
    public static String formatDateWithYear(Context ctx, Date date) {
        if (date == null) return "";
        return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

	/**
	 * Null dates give an empty string, as in the other formatters.
	 */
	public static String formatDateTimeWithYear(Context ctx, Date date) {
        if (date == null) return "";
        return DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

}
