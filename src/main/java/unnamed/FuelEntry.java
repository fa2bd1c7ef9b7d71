/*
 * Holds one fuel record, with its money, distance and volume values as longs, and converts it to
 * and from a byte array through data streams for record storage. toString shows only the amount,
 * formatted with FixedPointMath according to the current settings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.braviNix.CarManager;

/**
 * toBytes and fromBytes must keep the same field order, and RecordDateFilter relies on the first
 * three fields. id is never serialized.
 */
public final class FuelEntry {
	
	public int id;
	public int carId;
	public String title;
	public long date;
	public long amount;
	public long kilometers;
	public long price;
	public long volume;
	public boolean halfFillup;
	public boolean privateUse;
	public String comment;

	/**
	 * The defaults are id and carId -1, empty strings, zero numbers, the date set to the creation
	 * time, and both flags true.
	 */
	public FuelEntry(){
		this.id = -1;
		this.carId = -1;
		this.title = "";
		this.date = System.currentTimeMillis();
		this.amount = 0L;
		this.kilometers = 0L;
		this.price = 0L;
		this.volume = 0L;
		this.halfFillup = true;
		this.privateUse = true;
		this.comment = "";
	}
	
	/**
	 * A null array gives null. Data that ends early gives a record with the fields read up to that
	 * point and constructor defaults for the rest, because the read error is swallowed. id keeps
	 * -1.
	 */
	public final static FuelEntry fromBytes(byte[] data) throws IOException{
		FuelEntry record = null;
		DataInputStream input = null;
		try{
			input = new DataInputStream(new ByteArrayInputStream(data));
			record = new FuelEntry();
			record.carId = input.readInt();
			record.title = input.readUTF();
			record.date = input.readLong();
			record.amount = input.readLong();
			record.kilometers = input.readLong();
			record.price = input.readLong();
			record.volume = input.readLong();
			record.halfFillup = input.readBoolean();
			record.privateUse = input.readBoolean();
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
	 * Returns null if title or comment is null or encodes to more than 65535 bytes, because
	 * writeUTF throws and the error is caught. Only the closes in finally can throw IOException.
	 */
	public final byte[] toBytes() throws IOException{
		byte[] data = null;
		ByteArrayOutputStream temp = null;
		DataOutputStream output = null;
		try{
			temp = new ByteArrayOutputStream();
			output = new DataOutputStream(temp);
			output.writeInt(this.carId);
			output.writeUTF(this.title);
			output.writeLong(this.date);
			output.writeLong(this.amount);
			output.writeLong(this.kilometers);
			output.writeLong(this.price);
			output.writeLong(this.volume);
			output.writeBoolean(this.halfFillup);
			output.writeBoolean(this.privateUse);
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
	 * When useDecimals is set, amount is shown with two decimal places. Otherwise it is shown as a
	 * whole number.
	 */
	public final String toString(){
		String amountText;
		if(CarManager.getInstance().getImpostazione().useDecimals){
			amountText = FixedPointMath.formatRounded(this.amount, 2);
		} else {
			amountText = FixedPointMath.formatWhole(this.amount);
		}
		return amountText;
	}
}
