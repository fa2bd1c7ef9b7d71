/*
 * Wraps one string as a record whose bytes are that string written once with writeUTF. index
 * starts at -1 and is not part of the bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextRecord {

	public int index;
	public String text;
	
	public TextRecord(){
		index = -1;
		text = "";
	}
	
	public TextRecord(String text){
		index = -1;
		this.text = text;
	}
	
	/**
	 * A null array gives null. Bytes that are not a valid writeUTF string give a record with empty
	 * text.
	 */
	public final static TextRecord fromBytes(byte[] data) throws IOException{
		TextRecord record = null;
		DataInputStream input = null;
		try{
			input = new DataInputStream(new ByteArrayInputStream(data));
			record = new TextRecord();
			record.text = input.readUTF();
		}
		catch(Exception e){}
		finally{
			if(input != null)
				input.close();
		}
		return record;
	}
	
	/**
	 * Returns null when text is null or encodes to more than 65535 bytes, because writeUTF throws
	 * and the error is caught.
	 */
	public final byte[] toBytes() throws IOException{
		byte[] data = null;
		ByteArrayOutputStream temp = null;
		DataOutputStream output = null;
		try{
			temp = new ByteArrayOutputStream();
			output = new DataOutputStream(temp);
			output.writeUTF(this.text);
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
	
	public final String toString(){
		return this.text;
	}
}
