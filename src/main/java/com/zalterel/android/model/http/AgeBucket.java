package com.zalterel.android.model.http;

/**
 * Age buckets returned by DateBucket; each value is the matching DifferenceTypes.Difference
 * ordinal + 1, so it can be handed to DateFormatter.getDifferenceStringRes.
 */
public final class AgeBucket
{
   /**
    * Each value is the ordinal plus 1, e.g. TODAY is ordinal 7, so 8. These must change whenever
    * Difference's order changes.
    */
   public static final int TODAY = 8;          // Difference.TODAY
   public static final int YESTERDAY = 9;      // Difference.YESTERDAY
   public static final int THIS_WEEK = 10;     // Difference.DAYS_AGO
   public static final int LAST_WEEK = 11;     // Difference.ONE_WEEK_AGO
   public static final int TWO_WEEKS_AGO = 12; // Difference.TWO_WEEKS_AGO
   public static final int ONE_MONTH_AGO = 13; // Difference.ONE_MONTH
   public static final int TWO_MONTHS_AGO = 14; // Difference.MONTHS_AGO
   public static final int ONE_YEAR_AGO = 15;  // Difference.ONE_YEAR_AGO
   public static final int OLDER = 16;         // Difference.YEARS_AGO
}
