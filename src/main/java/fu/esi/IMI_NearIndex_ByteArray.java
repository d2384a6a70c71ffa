/*
 * Adds a binary stream form to the nearest-point index over byte-array payloads. writeToStream
 * saves maxMeters and the records of a closed index, and the stream constructor rebuilds the
 * IMI_ESI straight from those records, bypassing the parent's register and close and so
 * VoronoiMBR.
 */
package fu.esi;

import fu.obj.DDDDO;
import fu.obj.DDO;
import fu.util.IntervalSearchableList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IMI_NearIndex_ByteArray extends IMI_NearIndex<byte[]> 
{
	/*********************************************************************************************
	 * \requires { maxMeters > 0 }
	 * \ensures  { not closed }
	 *********************************************************************************************/	
	public IMI_NearIndex_ByteArray(double maxMeters) {super(maxMeters);}
	
	/*********************************************************************************************
	 * \ensures  {this contains the entries read from the stream and is closed}
	 *********************************************************************************************/
	public IMI_NearIndex_ByteArray(DataInputStream in) throws IOException 
	{
		// The -1 is temporary; maxMeters is overwritten from the stream before any query can run.
		super(-1);
		imi_esi = new IMI_ESI<DDO<byte[]>>();
		maxMeters = in.readDouble();
		// After the leading double come an int count and, per record, four bound ints, a length
		// byte with its payload, and the point's lat and lon as ints.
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
						
			final int lat_on_line = in.readInt();
			final int lon_on_line = in.readInt();
			
			// All six ints are degrees times 10000000; the point goes into the payload and the box
			// into the ESI bounds.
			imi_esi.register(new DDO<byte[]>(lat_on_line / 10000000.0,lon_on_line / 10000000.0,d),min_lat / 10000000.0, max_lat / 10000000.0, min_lon / 10000000.0, max_lon / 10000000.0);
		}
	
		imi_esi.close();
		// Set here because register is bypassed, so empty would otherwise stay true and every
		// lookup return null.
		empty = count == 0;
		closed = true;
	}
	
	/*********************************************************************************************
	 * \requires {interface is closed}
	 * \ensures {interface is closed in stream}
	 *********************************************************************************************/
	public void writeToStream(DataOutputStream out) throws IOException 
	{
		if (!closed) throw new RuntimeException("IMI_NearIndex_ByteArray has to be closed first before a writeIndexToStream");
		out.writeDouble(maxMeters);
		int count=0;
		// Each record lives in one layer of objects1, so this sum is the record count; objects2 is
		// not written and is rebuilt on reading.
		for (int i=0;i<=ESI.maxLayer;++i) count+= imi_esi.objects1[i].size();
		out.writeInt(count);
		for (int i=0;i<=ESI.maxLayer;++i)
		{
			IntervalSearchableList<DDDDO<DDO<byte[]>>> vals = imi_esi.objects1[i]; //Attention index1 is written to the file
			for (int j=0;j<vals.size();++j)
			{
				DDDDO<DDO<byte[]>> entry = vals.getObjectByIndex(j);
				final int min_lat = (int) Math.round(entry.d1 * 10000000);
				final int max_lat = (int) Math.round(entry.d2 * 10000000);
				final int min_lon = (int) Math.round(entry.d3 * 10000000);
				final int max_lon = (int) Math.round(entry.d4 * 10000000);
				out.writeInt(min_lat);
				out.writeInt(max_lat);
				out.writeInt(min_lon);
				out.writeInt(max_lon);
				// The single length byte caps payloads at 255; 255 is written as 0xFF, read back
				// as -1 and restored by adding 256.
				int len = entry.obj.obj.length;
				if (len > 255) throw new RuntimeException("IMI_NearIndex_ByteArray cannot store byte[] with length larger than 255");
				out.writeByte(len & 0xFF);
				out.write(entry.obj.obj, 0, len);
				final int lat_on_line = (int) Math.round(entry.obj.d1 * 10000000);
				final int lon_on_line = (int) Math.round(entry.obj.d2 * 10000000);
				out.writeInt(lat_on_line);
				out.writeInt(lon_on_line);
			}
		}
	}
}
