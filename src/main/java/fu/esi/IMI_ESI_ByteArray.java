/*
 * Stores byte arrays of up to 255 bytes in the ESI index and moves them through a binary stream:
 * the stream constructor reads a count followed by that many records, registers each one and then
 * closes the index, while writeToStream emits records in the same layout from a closed index.
 */
package fu.esi;

import fu.obj.DDDDO;
import fu.util.IntervalSearchableList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IMI_ESI_ByteArray extends IMI_ESI<byte[]> {

	public IMI_ESI_ByteArray() {}
	
	public IMI_ESI_ByteArray(DataInputStream in) throws IOException 
	{
		// Each record is four ints of bounds in degrees times 10000000, then one length byte and
		// that many payload bytes.
		final int count = in.readInt();
		for (int i=0;i<count;++i)
		{
			final int min_lat = in.readInt();
			final int max_lat = in.readInt();
			final int min_lon = in.readInt();
			final int max_lon = in.readInt();
			final int size = in.readByte();
			final byte[] d = new byte[(size<0?size+256:size)]; //length is stored as unsigned byte, maximum 255
			in.readFully(d,0,d.length);
			// Dividing by 10000000.0 restores degrees, e.g. 525000000 becomes 52.5; register fills
			// both the index1 and index2 lists again.
			this.register(d,min_lat / 10000000.0, max_lat / 10000000.0, min_lon / 10000000.0, max_lon / 10000000.0);
		}
		this.close();
	}
	
	/*********************************************************************************************
	 * \requires {interface is closed}
	 * \ensures {interface is closed in stream}
	 *********************************************************************************************/
	public void writeToStream(DataOutputStream out) throws IOException 
	{
		if (closed==false) throw new RuntimeException("IMI_ESI_ByteArray has to be closed first before a writeIndexToStream");
		int count=0;
		// register adds each entry to exactly one layer of objects1, so this sum is the entry
		// count.
		for (int i=0;i<=ESI.maxLayer;++i) count+= objects1[i].size();
		out.writeInt(count);
		for (int i=0;i<=ESI.maxLayer;++i)
		{
			IntervalSearchableList<DDDDO<byte[]>> vals = objects1[i]; //Attention index1 is written to the file
			for (int j=0;j<vals.size();++j)
			{
				DDDDO<byte[]> entry = vals.getObjectByIndex(j);
				// Rounding to 1e-7 degrees fits an int: 180 degrees gives 1800000000, below
				// Integer.MAX_VALUE.
				final int min_lat = (int) Math.round(entry.d1 * 10000000);
				final int max_lat = (int) Math.round(entry.d2 * 10000000);
				final int min_lon = (int) Math.round(entry.d3 * 10000000);
				final int max_lon = (int) Math.round(entry.d4 * 10000000);
				out.writeInt(min_lat);
				out.writeInt(max_lat);
				out.writeInt(min_lon);
				out.writeInt(max_lon);
				int len = entry.obj.length; 
				if (len > 255) throw new RuntimeException("IMI_ESI_ByteArray cannot store byte[] with length larger than 255");
				out.writeByte(len & 0xFF);
				out.write(entry.obj, 0, len);
			}
		}
	}
}
