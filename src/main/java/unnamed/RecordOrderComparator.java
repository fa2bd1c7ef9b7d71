/*
 * Orders serialized records for a record enumeration by decoding one field from each byte array
 * and comparing the two values. The records are read as an int, a UTF string, a long, a UTF string
 * and then further longs. Mode 0 compares the first long, 1 the second string, 2 the second long
 * and 3 the fourth long; when ascending is false, the order is reversed. Both records are decoded
 * on every call into shared fields, and closeStream closes the last stream opened. A decoding
 * failure or a mode outside 0 to 3 compares as EQUIVALENT.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

// -------------------------------------------------------------------------
// Comparator dei Records per campo
// -------------------------------------------------------------------------
public final class RecordOrderComparator implements RecordComparator {
	/**
	 * Holds the stream of the most recently decoded record, the right one after a full compare;
	 * each new stream replaces the previous one without closing it.
	 */
	private DataInputStream stream = null;
	
	/**
	 * Field selector from 0 to 3; any other value makes every pair equivalent.
	 */
	private int mode = 0;
	
	private boolean ascending = true;
	
	private String leftText = null;
	private String rightText = null;
	
	private long leftValue = 0L;
	private long rightValue = 0L;
	
	private long leftTime = 0L;
	private long rightTime = 0L;
	
	/**
	 * Left minus right for the numeric modes; only its sign is used.
	 */
	private long difference = 0L;
	
	// -------------------------------------------------------------------------
	// Costruttore
	// -------------------------------------------------------------------------
    public RecordOrderComparator(int buttonID, boolean sense) {
    	this.mode = buttonID;
    	this.ascending = sense;
    }
    
	// -------------------------------------------------------------------------
	// Costruttore
	// -------------------------------------------------------------------------
    public RecordOrderComparator() {
    	// Default is mode 1, ascending text order.
    	this.mode = 1;
    	this.ascending = true;
    }
    
	// -------------------------------------------------------------------------
	// Compara due Records cercando un determinato campo
	// -------------------------------------------------------------------------
    public final int compare(byte[] left, byte[] right) {
    	try {
			switch (mode) {
	    	case 0:
	    		// Fields before the wanted one are read and discarded because DataInputStream
	    		// reads only in sequence, so the layout must match how the records were written.
	    		this.stream = new DataInputStream(new ByteArrayInputStream(left));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.leftTime = this.stream.readLong();
	    		this.stream = new DataInputStream(new ByteArrayInputStream(right));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.rightTime = this.stream.readLong();
	    		this.difference = this.leftTime - this.rightTime;
	    		// Example: left 1000 and right 2500 give -1500, so ascending returns PRECEDES and
	    		// descending returns FOLLOWS.
	    		if (this.difference == 0L) 
	    			return RecordComparator.EQUIVALENT;
	    		if (this.ascending) {
	    			if (this.difference < 0L) 
	    				return RecordComparator.PRECEDES; 
	    			else 
	    				return RecordComparator.FOLLOWS;
	    		} else if (this.difference < 0L) {
	    			return RecordComparator.FOLLOWS; 
	    		} else {
	    			return RecordComparator.PRECEDES;
	    		}
	    	case 1: 
	    		this.stream = new DataInputStream(new ByteArrayInputStream(left));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.leftText = this.stream.readUTF();
	    		this.stream = new DataInputStream(new ByteArrayInputStream(right));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.rightText = this.stream.readUTF();
	    		if (this.ascending) {
	    			// String.compareTo compares UTF-16 units and is case-sensitive, so "Z" sorts
	    			// before "a".
	    			int differenza = this.leftText.compareTo(this.rightText);
	    			if (differenza < 0) 
	    				return RecordComparator.PRECEDES;
	        		else if (differenza == 0) 
	        			return RecordComparator.EQUIVALENT;
	        		else 
	                    return RecordComparator.FOLLOWS;
	    		} else {
	    			// Descending swaps the operands instead of negating the result.
	    			int differenza = this.rightText.compareTo(this.leftText);
	    			if (differenza < 0) 
	    				return RecordComparator.PRECEDES;
	        		else if (differenza == 0) 
	        			return RecordComparator.EQUIVALENT;
	        		else 
	                    return RecordComparator.FOLLOWS;
	    		}
	    	case 2:
	    		this.stream = new DataInputStream(new ByteArrayInputStream(left));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.stream.readUTF();
	    		this.leftValue = this.stream.readLong();
	    		this.stream = new DataInputStream(new ByteArrayInputStream(right));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.stream.readUTF();
	    		this.rightValue = this.stream.readLong();
	    		this.difference = this.leftValue - this.rightValue;
	    		if (this.difference == 0L) 
	    			return RecordComparator.EQUIVALENT;
	    		if (this.ascending) {
	    			if (this.difference < 0L) 
	    				return RecordComparator.PRECEDES; 
	    			else 
	    				return RecordComparator.FOLLOWS;
	    		} else if (this.difference < 0L) {
	    			return RecordComparator.FOLLOWS; 
	    		} else {
	    			return RecordComparator.PRECEDES;
	    		}
	    	case 3: 
	    		this.stream = new DataInputStream(new ByteArrayInputStream(left));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.stream.readLong();
	    		// Two longs after the second string are skipped to reach the fourth long.
	    		this.leftValue = this.stream.readLong();
	    		this.stream = new DataInputStream(new ByteArrayInputStream(right));
	    		this.stream.readInt();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.stream.readUTF();
	    		this.stream.readLong();
	    		this.stream.readLong();
	    		this.rightValue = this.stream.readLong();
	    		this.difference = this.leftValue - this.rightValue;
	    		if (this.difference == 0L) 
	    			return RecordComparator.EQUIVALENT;
	    		if (this.ascending) {
	    			if (this.difference < 0L) 
	    				return RecordComparator.PRECEDES; 
	    			else 
	    				return RecordComparator.FOLLOWS;
	    		} else if (this.difference < 0L) {
	    			return RecordComparator.FOLLOWS; 
	    		} else {
	    			return RecordComparator.PRECEDES;
	    		}
	    	}
		} catch (Exception e) {
	    	
		}
		// Reached only when decoding throws or the mode matches no case.
		return RecordComparator.EQUIVALENT;
    }

	// -------------------------------------------------------------------------
	// Chiude lo stream aperto per accedere ai campi del Record
	// -------------------------------------------------------------------------
    public final void closeStream() throws Exception {
    	// Does nothing before the first compare, while stream is still null; a failure to close is
    	// rethrown to the caller.
    	try {
			if (this.stream != null)
				this.stream.close();			
		} catch (Exception e) {
			throw e;
		}
    }

}
