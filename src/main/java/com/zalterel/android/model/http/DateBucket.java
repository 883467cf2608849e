/*
 * Sorts a timestamp into an AgeBucket constant by counting whole calendar days between it and now,
 * both in the default time zone. Because each side is cut to the start of its day, 23:59 yesterday
 * and 00:01 today count as one day apart.
 */
package com.zalterel.android.model.http;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * utility methods for date bucketing
 */
public final class DateBucket
{
   public static int getAgeBucket(long utcTimestamp)
   {
      long now = System.currentTimeMillis();
      DateTime nowDate = new DateTime(now);
      DateTime date = new DateTime(utcTimestamp);
      Days days = Days.daysBetween(date.withTimeAtStartOfDay(),
                                   nowDate.withTimeAtStartOfDay());
      // A timestamp in the future gives a negative count, which fails the first two tests and
      // passes the < 7 test, so it lands in THIS_WEEK.
      int daysAgo = days.getDays();

      if (daysAgo == 0)
      {
         return AgeBucket.TODAY;
      }
      else if (daysAgo == 1)
      {
         return AgeBucket.YESTERDAY;
      }
      else if (daysAgo < 7)
      {
         return AgeBucket.THIS_WEEK;
      }
      else if (daysAgo >= 7 && daysAgo < 14)
      {
         return AgeBucket.LAST_WEEK;
      }
      else if (daysAgo >= 14 && daysAgo < 28)
      {
         return AgeBucket.TWO_WEEKS_AGO;
      }
      else if (daysAgo >= 28 && daysAgo < 61)
      {
         return AgeBucket.ONE_MONTH_AGO;
      }
      else if (daysAgo >= 61 && daysAgo < 365)
      {
         // Covers every age from 61 through 364 days; for example, 200 days ago falls here.
         return AgeBucket.TWO_MONTHS_AGO;
      }
      else if (daysAgo >= 365 && daysAgo < 400)
      {
         // 365 to 399 days gives ONE_YEAR_AGO; 400 days or more falls through to OLDER.
         return AgeBucket.ONE_YEAR_AGO;
      }
      else
      {
         return AgeBucket.OLDER;
      }
   }
}
