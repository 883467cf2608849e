package com.zalterel.android.model;

/**
 * The levels at which a time difference is described. Codes handed around as ints are
 * {@code Difference.ordinal() + 1}, see DateFormatter.getDifferenceStringRes.
 */
public final class DifferenceTypes {

    public enum Difference {
        /**
         * Declaration order fixes the int codes: FUTURE is 1 and YEARS_AGO is 16. Inserting or
         * reordering shifts every code, including AgeBucket's.
         */
        FUTURE,
        ONE_SECOND,
        SECONDS,
        ONE_MINUTE_AGO,
        MINUTES_AGO,
        ONE_HOUR,
        HOURS,
        TODAY,
        YESTERDAY,
        DAYS_AGO,
        ONE_WEEK_AGO,
        TWO_WEEKS_AGO,
        ONE_MONTH,
        MONTHS_AGO,
        ONE_YEAR_AGO,
        YEARS_AGO
    }
}
