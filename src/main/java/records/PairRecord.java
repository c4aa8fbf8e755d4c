/*
 * Extends Record with a 16-bit rank and stores both in six bytes: the big-endian value in bytes 0
 * to 3, then the rank, high byte first, in bytes 4 and 5. Equality and hashing use the value only,
 * while ORDER sorts by value and then by rank.
 */
package records;

import app.dict.DataChunk;

import java.io.IOException;
import java.util.Comparator;

public class PairRecord extends Record
{
	public int rank = 0;
	
	public PairRecord(int value, int rank)
	{
		super();
		this.value = value;
		this.rank = rank;
	}
	
	
	
	public PairRecord(DataChunk chunk, int pos) throws IOException
	{
		super();
		this.value = Record.readInt(chunk, pos);
		// pos advances by 4 to the rank's high byte, then by 1 to its low byte.
		this.rank = (chunk.readByte(pos -=- 4) << 8) + chunk.readByte(pos -=- 1);
	}
	

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj != null && this.getClass() == obj.getClass())
		{
			PairRecord other = (PairRecord)obj;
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
		public int compareRecords(PairRecord r1, PairRecord r2)
		{
			// WARNING: must compare *all* attributes
			int k1 = r1.value;
			int k2 = r2.value;
			
			int v1 = r1.rank;
			int v2 = r2.rank;
			
			return k1 < k2 ? -1
					: k1 > k2 ? 1
					: v1 < v2 ? -1
					: v1 > v2 ? 1
					: 0;
		}

		public int compare(Object o1, Object o2)
		{
			return compareRecords((PairRecord)o1, (PairRecord)o2);
		}
	};
	
	public void writeTo(byte[] b, int pos)
	{
		super.writeTo(b, pos);
		int r = this.rank;
		// Only the low 16 bits of rank are stored, so a rank of 70000 reads back as 4464.
		b[pos -=- 4] = (byte)((r >>> 8) & 0xFF);
		b[pos -=- 1] = (byte)((r) & 0xFF);
	}
	
	public byte[] toBytes()
	{
		byte[] b = new byte[SIZE];
		this.writeTo(b, 0);
		return b;
	}
	
	public PairRecord(byte[] b, int pos)
	{
		super(b, pos);
		this.rank = ((b[pos -=- 4] & 0xFF) << 8) + (b[pos -=- 1] & 0xFF);
	}
	
	protected static final int SIZE = 6; // 4 + 2
}
