/*
 * Decides by record date which stored records an RMS enumeration returns. The first constructor
 * sets mode 1, which matches a target month and year. The second sets mode 2, which matches an
 * inclusive span of calendar days. matches parses each record with a new DataInputStream and
 * compares its date under the chosen mode, and close closes the stream from the last call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordFilter;

/**
 * Reads the leading int, UTF string and first long of each record, which is the FuelEntry layout.
 * That long is date, not amount.
 */
public final class RecordDateFilter implements RecordFilter {
	
	private int mode;
	private int filterType;
	/**
	 * tmpDate1 is the mode 1 target, and tmpDate2 and tmpDate3 are the mode 2 bounds. tmpDate4
	 * holds the parsed record date and is overwritten by each call.
	 */
	private Calendar tmpDate1;
	private Calendar tmpDate2;
	private Calendar tmpDate3;
	private Calendar tmpDate4;
	private DataInputStream input;
	private String target;
	
	public RecordDateFilter(Calendar targetDate, int filterType){
		this.input = null;
		this.target = null;
		this.tmpDate1 = Calendar.getInstance();
		this.tmpDate2 = Calendar.getInstance();
		this.tmpDate3 = Calendar.getInstance();
		this.tmpDate4 = Calendar.getInstance();
		this.mode = 1;
		this.filterType = 3;
		// The caller's Calendar object itself is kept, so later changes to it alter which records
		// match.
		this.tmpDate1 = targetDate;
		this.mode = 1;
		this.filterType = filterType;
	}
	
	public RecordDateFilter(Calendar fromDate, Calendar toDate){
		this.input = null;
		this.target = null;
		this.tmpDate1 = Calendar.getInstance();
		this.tmpDate2 = Calendar.getInstance();
		this.tmpDate3 = Calendar.getInstance();
		this.tmpDate4 = Calendar.getInstance();
		this.mode = 1;
		this.filterType = 3;
		this.tmpDate2 = fromDate;
		this.tmpDate3 = toDate;
		this.mode = 2;
		this.filterType = filterType;
	}
	
	public final boolean matches(byte[] data){
		try{
			this.input = new DataInputStream(new ByteArrayInputStream(data));
			if(this.mode == 1){
				this.input.readInt();
				this.input.readUTF();
				this.tmpDate4.setTime(new Date(this.input.readLong()));
				// filterType 1 and 2 both keep records in the same month and year as the target, 3
				// keeps every record, and any other value keeps none.
				switch(this.filterType){
					case 1:
						if((this.tmpDate1.get(Calendar.MONTH) == this.tmpDate4.get(Calendar.MONTH)) && (this.tmpDate1.get(Calendar.YEAR) == this.tmpDate4.get(Calendar.YEAR))){
							return true;
						} else {
							return false;
						}
					case 2:
						if((this.tmpDate1.get(Calendar.MONTH) == this.tmpDate4.get(Calendar.MONTH)) && (this.tmpDate1.get(Calendar.YEAR) == this.tmpDate4.get(Calendar.YEAR))){
							return true;
						} else {
							return false;
						}
					case 3:
						return true;
				}
				return false;
					
			} else if(this.mode == 2){
				this.input.readInt();
				this.input.readUTF();
				this.tmpDate4.setTime(new Date(this.input.readLong()));
				// Both ends count by calendar day. With from 5 March 14:00 and to 7 March 09:00, a
				// record at 5 March 08:00 or at 7 March 18:00 still matches through sameDay.
				if(((this.tmpDate4.after(this.tmpDate2)) || (sameDay(this.tmpDate4, this.tmpDate2))) && ((this.tmpDate4.before(this.tmpDate3)) || (sameDay(this.tmpDate4, this.tmpDate3)))){
					return true;
				} else {
					return false;
				}
			} else if(this.mode == 3){
				this.input.readInt();
				this.input.readUTF();
				this.input.readLong();
				String comment = this.input.readUTF();
				switch(this.filterType){
					case 1:
						if(comment.equals(this.target)){
							return true;
						} else {
							return false;
						}
					case 2:
						if(comment.equals(this.target)){
							return true;
						} else {
							return false;
						}
					case 3:
						return true;
				}
				return false;
					
			}
			return false;
		}
		catch(Exception e){
			return false;
		}
	}
	
	public final void close(){
		try{
			if(this.input != null)
				this.input.close();
		}
		catch(Exception e){}
	}
	
	/**
	 * Compares only day of month, month and year, so time of day is ignored.
	 */
	private boolean sameDay(Calendar t1, Calendar t2){
		boolean isSame = false;
		try{
			if((t1.get(Calendar.DAY_OF_MONTH) == t2.get(Calendar.DAY_OF_MONTH)) && (t1.get(Calendar.MONTH) == t2.get(Calendar.MONTH)) && (t1.get(Calendar.YEAR) == t2.get(Calendar.YEAR))){
				isSame = true;
			}
		}
		catch(Exception e){
			isSame = false;
		}
		return isSame;
	}
}
