/*
 * Extends Record with two one-byte fields, group and slot, stored in six bytes: the big-endian
 * value in bytes 0 to 3, then group, then slot. readAll decodes a whole chunk of consecutive
 * records. Equality and hashing use the value only, while ORDER sorts by value, then group, then
 * slot.
 */
package records;

import app.dict.DataChunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

public class TripleRecord extends Record
{
	public int group = 0;
	public int slot = 0;
	
	public TripleRecord(int value, int group, int slot)
	{
		super();
		this.value = value;
		this.group = group;
		this.slot = slot;
	}
	
	public TripleRecord(DataChunk chunk, int pos) throws IOException
	{
		super();
		this.value = Record.readInt(chunk, pos);
		this.group = chunk.readByte(pos -=- 4);
		this.slot = chunk.readByte(pos -=- 1);
	}
	

	
	public static ArrayList readAll(DataChunk chunk) throws IOException
	{
		if (chunk != null)
		{
			// The stride 6 equals SIZE; trailing bytes too few for a full record are ignored, and
			// a null chunk yields an empty list.
			int recordCount = chunk.getLength() / 6;
			ArrayList result = new ArrayList(recordCount);
			for (int i = 0; i < recordCount; i++)
			{
				result.add(new TripleRecord(chunk, i * 6));
			}
			return result;
		}
		else
		{
			return new ArrayList(0);
		}
	}


	
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj != null && this.getClass() == obj.getClass())
		{
			TripleRecord other = (TripleRecord)obj;
			return this.value == other.value;
		}
		else
		{
			return false;
		}
	}
	
	public int hashCode()
	{
		return value;
	}

	public static final Comparator ORDER = new Comparator()
	{
		public int compareRecords(TripleRecord r1, TripleRecord r2)
		{
			// WARNING: must compare *all* attributes
			int k1 = r1.value;
			int k2 = r2.value;
			
			int v1 = r1.group;
			int v2 = r2.group;
			
			int p1 = r1.slot;
			int p2 = r2.slot; 
			
			return k1 < k2 ? -1
					: k1 > k2 ? 1
					: v1 < v2 ? -1
					: v1 > v2 ? 1
					: p1 < p2 ? -1
					: p1 > p2 ? 1
					: 0;
		}

		public int compare(Object o1, Object o2)
		{
			return compareRecords((TripleRecord)o1, (TripleRecord)o2);
		}
	};
	
	public void writeTo(byte[] b, int pos)
	{
		super.writeTo(b, pos);
		// The byte casts keep only the low 8 bits, so a group of 300 reads back as 44 through the
		// byte-array constructor.
		b[pos -=- 4] = (byte)group;
		b[pos -=- 1] = (byte)slot;
	}
	
	public byte[] toBytes()
	{
		byte[] b = new byte[SIZE];
		this.writeTo(b, 0);
		return b;
	}
	
	public TripleRecord(byte[] b, int pos)
	{
		super(b, pos);
		// Masking yields 0 to 255 here, while the DataChunk constructor takes the result of
		// readByte as it is.
		this.group = b[pos -=- 4] & 0xFF;
		this.slot = b[pos -=- 1] & 0xFF;
	}
	
	
    protected static final int SIZE = 6; // 4 + 1 + 1
}
