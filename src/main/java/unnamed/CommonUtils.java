/*
 * Holds static helpers. truncate cuts a string to a prefix. daysBetween counts calendar days by
 * stepping a copy of the end date back one day at a time until it is no longer after the start,
 * and uses isWholeAmount to pick February's length.
 */
package unnamed;

import java.util.Calendar;

public final class CommonUtils {

	/**
	 * A length above the text's length is clamped to it, and 0 returns the whole text: "abcdef"
	 * with 3 gives "abc", and "abc" with 10 gives "abc". A negative length makes substring throw,
	 * and null text throws.
	 */
	public final static String truncate(String text, int length){
		String finalText = null;
		if(length > text.length()){
			length = text.length();
		}
		if(length == 0){
			finalText = text;
		} else {
			finalText = text.substring(0, length);
		}
		return finalText;
	}
	
	public final static long daysBetween(Calendar start, Calendar end){
		long numberOfDays = 0L;
		try{
		    int[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		    // Working on copies leaves the caller's calendars unchanged. after compares full
		    // instants, so time of day counts. Example at equal times: end 2 April, start 30 March
		    // steps to 1 April, 31 March and 30 March, then stops and returns 3. An end that is
		    // not after the start returns 0.
		    Calendar tmpStart = Calendar.getInstance();
		    tmpStart.setTime(start.getTime());
		    Calendar tmpEnd = Calendar.getInstance();
		    tmpEnd.setTime(end.getTime());
		    while(tmpEnd.after(tmpStart)){
		        // On the first of a month, the previous month's last day is set by hand, changing
		        // year, month and day one field at a time.
		        if(tmpEnd.get(Calendar.DAY_OF_MONTH) == 1){
		            if(tmpEnd.get(Calendar.MONTH) == 0){
		                tmpEnd.set(Calendar.YEAR, tmpEnd.get(Calendar.YEAR) - 1);
		                tmpEnd.set(Calendar.MONTH, 11);
		                tmpEnd.set(Calendar.DAY_OF_MONTH, daysPerMonth[11]);
		            } else {
		                tmpEnd.set(Calendar.MONTH, tmpEnd.get(Calendar.MONTH) - 1);
		                if(tmpEnd.get(Calendar.MONTH) == 1){ // when February
		                	if(isWholeAmount(tmpEnd.get(Calendar.YEAR))){
		                		tmpEnd.set(Calendar.DAY_OF_MONTH, 29);
		                	} else {
		                		tmpEnd.set(Calendar.DAY_OF_MONTH, daysPerMonth[tmpEnd.get(Calendar.MONTH)]);
		                	}
		                } else {
		                	tmpEnd.set(Calendar.DAY_OF_MONTH, daysPerMonth[tmpEnd.get(Calendar.MONTH)]);
		                }
		            }
		            numberOfDays += (long)1;
		        } else {
		            tmpEnd.set(Calendar.DAY_OF_MONTH, tmpEnd.get(Calendar.DAY_OF_MONTH) - 1);
		            numberOfDays += (long)1;
		        }
		    }
		}
		catch(Exception e){}
	    // Any exception is swallowed, so the count reached so far is returned.
	    return numberOfDays;
	}
	
	// leap year test: the year divided by 4 has no fractional part
	private static boolean isWholeAmount(long amount){
		boolean whole = false;
		try{
			// Any failure in the division or the formatting counts as not whole.
			amount = FixedPointMath.divideFixed(amount, 4L);
			String strAmount = FixedPointMath.formatRounded(amount, 2);
			whole = (strAmount.indexOf(".00") != -1);
		}
		catch(Exception e){
			whole = false;
		}
		return whole;
	}
}
