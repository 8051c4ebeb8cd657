/*
 * Static helpers that read the device clock, parse and format dates with SimpleDateFormat in the
 * English locale, and compute time differences. The parsing methods fall back instead of throwing:
 * StringDateToLong gives 0, while StringDateToDate and convertDateTimeFormat give the current
 * time. getDateInDefaultFormat builds a Date through makeDate and formats it with one of the two
 * package-level pattern fields. Each call creates its own formatter, so no formatter instance is
 * shared between calls.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
	
	public static final String DATEFORMAT_yyyyMMdd = "yyyyMMdd";
	public static final String DATEFORMAT_MM_dd_yyyy = "MM-dd-yyyy";
	public static final String DATEFORMAT_yyyy_MM_dd = "yyyy-MM-dd";
	public static final String DATEFORMAT_yyyy_MM_dd_slash = "yyyy/MM/dd";
	public static final String DATEFORMAT_dd_MM_yyyy = "dd-MM-yyyy";
	public static final String TIMEFORMAT_HHmmss = "HH:mm:ss";
	public static final String TIMEFORMAT_HHmm = "HH:mm";
	public static final String TIMEFORMAT_hhmmaa = "hh:mmaa";
	
	/**
	 * These fields are package-visible and not final, so any class in this package can change the
	 * patterns used by getCurrentDateInDefaultFormat and getDateInDefaultFormat.
	 */
	static String DATE_APP_FORMAT = DATEFORMAT_MM_dd_yyyy;
	static String DATE_SERVER_FORMAT = DATEFORMAT_yyyy_MM_dd_slash;
	
	public static int getTimeDifferanceInHours(long startTime){
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		// Integer division truncates, so 150 elapsed minutes gives 2, and a startTime in the
		// future gives zero or a negative value.
		int result= (int) ((currentTime - startTime ) / 1000 / 60 / 60);
		return result;
	}
	
	// Converts "HH:mm" into minutes since midnight
	public static int convertTimeToMinutes(String time) {
		// Needs at least two colon-separated numeric parts; extra parts such as seconds are
		// ignored, while a missing part or a non-number throws. For example, "07:45" gives 7*60+45
		// = 465.
		String[] timeParts = time.split(":");
		int lastHour = Integer.parseInt(timeParts[0]);
		int lastMinute = Integer.parseInt(timeParts[1]);
		return lastHour * 60 + lastMinute;
	}

	public static boolean TimeInRange(String startTime, String endTime,String currentTime) {
		int startValue = convertTimeToMinutes(startTime);
		int endValue = convertTimeToMinutes(endTime);
		int currentValue = convertTimeToMinutes(currentTime);

		// Range wraps past midnight
		if (endValue < startValue) {
			// For example, start 22:00 (1320) and end 02:00 (120) wrap, so end becomes 1560. A
			// current time of 01:00 (60) becomes 1500 and is in range, while 12:00 (720) stays
			// below 1320 and is not.
			endValue += 1440;
			if (currentValue < startValue)
				currentValue += 1440;
		}

		// Both ends are inclusive, and equal start and end match only that one minute.
		return ((currentValue >= startValue) && (currentValue <= endValue));
	}
	
	public static Date GetUTCdatetimeAsDate()
	{
	    String format = "yyyy-MM-dd HH:mm:ss";
	    // The UTC text is parsed back in the default time zone, so the Date carries UTC wall-clock
	    // fields rather than the current instant, and it has no milliseconds.
	    return StringDateToDate(GetUTCdatetimeAsString(format), format);
	}

	public static String GetUTCdatetimeAsString(String format)
	{
	    final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    final String utcTime = sdf.format(new Date());

	    return utcTime;
	}

	/**
	 * Get the current date 
	 */
	public static String GetCurrentDateAsString(String dateformat){
		String curDate;
		// Uses the default time zone, unlike GetUTCdatetimeAsString.
		SimpleDateFormat sdf = new SimpleDateFormat(dateformat, Locale.ENGLISH);
		curDate = sdf.format(new Date());
		return curDate;
	}

	public static long GetCurrentDateAsLong(){
		long CurrentDate = new Date().getTime();
		return CurrentDate;
	}
	
	public static String DateToString(Date d, String format)
	{
		String curDate;
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
		curDate = sdf.format(d);
		return curDate;
	}
	
	 public static long StringDateToLong(String StrDate,String format)
	 {
	  Date dateToReturn = null;
	  SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);

	  try
	  {
	   dateToReturn = dateFormat.parse(StrDate);
	  }
	  catch (ParseException e)
	  {
	   e.printStackTrace();
	  }

	  // A string that does not match the format gives 0 instead of a date.
	  return dateToReturn == null ? 0 : dateToReturn.getTime();
	 }
	
	 public static Date StringDateToDate(String StrDate,String format)
	 {
	  Date dateToReturn;
	  SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);

	  try
	  {
		  dateToReturn = dateFormat.parse(StrDate);
	  }
	  catch (ParseException e)
	  {
		  // An unparseable string becomes the current time, which callers cannot tell apart from a
		  // successful parse.
		  dateToReturn = new Date();
	  }

	  return dateToReturn;
	 }
	
	
	 public static long daysDiff(long from, long to)
	 {
		 // The double quotient is rounded to the nearest day, so 36 hours (129600000 ms) gives
		 // 1.5, which rounds to 2. Halves round upward, so -1.5 days gives -1.
		 return Math.round( (to - from) / 86400000D);
	 }

	 public static long secondsDiff(long from, long to)
	 { 
		 // Rounds to the nearest second, so 1500 ms gives 2.
		 return Math.round((to - from) / 1000D);
	 }
	
	 public static String convertDateTimeFormat(String d, String fromFormat, String toFormat) {
		 final SimpleDateFormat format = new SimpleDateFormat(fromFormat, Locale.ENGLISH);
		 Date date;
		 try {
			 date = format.parse(d);
		 } catch (ParseException e) {
			 // On a parse failure, the current time is formatted in toFormat instead.
			 date = new Date();
			 e.printStackTrace();
		 }

		 final SimpleDateFormat postFormater = new SimpleDateFormat(toFormat, Locale.ENGLISH);
		 return postFormater.format(date);
	 }
	
	
	public static Date makeDate(int year, int month, int day){
        Calendar calendar = Calendar.getInstance();
        // month is zero-based as in Calendar, so 0 is January. The time-of-day fields keep the
        // current clock's values.
        calendar.set(year, month, day);
        return calendar.getTime();
    }
	
	public static String getCurrentDateInDefaultFormat(){
		String curDate;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_APP_FORMAT, Locale.ENGLISH);
		curDate = sdf.format(new Date());
		return curDate;
	}
	
	public static String getDateInDefaultFormat(int year, int month, int day, boolean toFromServer){
		
		// With month 0 and day 5, the server pattern ends in "/01/05" and the app pattern starts
		// with "01-05-".
		return toFromServer ? DateToString(makeDate(year, month, day), DATE_SERVER_FORMAT) 
							: DateToString(makeDate(year, month, day), DATE_APP_FORMAT);
	}
	
}
