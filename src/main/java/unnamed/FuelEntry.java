package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.braviNix.CarManager;

/**
 * toBytes and fromBytes must keep the same field order, and RecordDateFilter relies on the first
 * three fields. vehicleId is never serialized.
 */
public final class FuelEntry {
	
	public int vehicleId;
	public int recordId;
	public String title;
	public long createdAt;
	public long date;
	public long kilometers;
	public long liters;
	public long cost;
	public boolean synced;
	public boolean active;
	public String comment;

	public FuelEntry(){
		this.vehicleId = -1;
		this.recordId = -1;
		this.title = "";
		this.createdAt = System.currentTimeMillis();
		this.date = 0L;
		this.kilometers = 0L;
		this.liters = 0L;
		this.cost = 0L;
		this.synced = true;
		this.active = true;
		this.comment = "";
	}
	
	/**
	 * On malformed data, fields after the failing read keep constructor defaults. Null is returned
	 * only when data itself is null.
	 */
	public final static FuelEntry fromBytes(byte[] data) throws IOException{
		FuelEntry record = null;
		DataInputStream input = null;
		try{
			input = new DataInputStream(new ByteArrayInputStream(data));
			record = new FuelEntry();
			record.recordId = input.readInt();
			record.title = input.readUTF();
			record.createdAt = input.readLong();
			record.date = input.readLong();
			record.kilometers = input.readLong();
			record.liters = input.readLong();
			record.cost = input.readLong();
			record.synced = input.readBoolean();
			record.active = input.readBoolean();
			record.comment = input.readUTF();
		}
		catch(Exception e){}
		finally{
			if(input != null)
				input.close();
		}
		return record;
	}
	
	/**
	 * A null title or comment makes writeUTF throw, and this then returns null.
	 */
	public final byte[] toBytes() throws IOException{
		byte[] data = null;
		ByteArrayOutputStream temp = null;
		DataOutputStream output = null;
		try{
			temp = new ByteArrayOutputStream();
			output = new DataOutputStream(temp);
			output.writeInt(this.recordId);
			output.writeUTF(this.title);
			output.writeLong(this.createdAt);
			output.writeLong(this.date);
			output.writeLong(this.kilometers);
			output.writeLong(this.liters);
			output.writeLong(this.cost);
			output.writeBoolean(this.synced);
			output.writeBoolean(this.active);
			output.writeUTF(this.comment);
			data = temp.toByteArray();
		}
		catch(Exception e){
			data = null;
		}
		finally{
			if(output != null)
				output.close();
			if(temp != null)
				temp.close();
		}
		return data;
	}
	
	/**
	 * When useDecimals is set, date is shown with two decimal places. Otherwise it is shown as a
	 * whole number.
	 */
	public final String toString(){
		String date;
		if(CarManager.getInstance().getImpostazione().useDecimals){
			date = FixedPointMath.formatRounded(this.date, 2);
		} else {
			date = FixedPointMath.formatWhole(this.date);
		}
		return date;
	}
}
