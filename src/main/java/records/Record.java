/*
 * Base for fixed-size records whose first four bytes hold a big-endian int value, with -1 marking
 * an invalid or removed record. Static helpers read and write such ints in a DataChunk or a byte
 * array, binary-search a chunk sorted by value, and intersect several sorted chunks by blanking
 * unmatched records in the shortest one.
 */
package records;

import app.dict.DataChunk;

import java.io.IOException;

public abstract class Record
{
	public int value = -1;	// -1 = invalid
	
	public Record()
	{
	}



	/**
	 * Every chunk other than the shortest must be sorted by value for binarySearch. The shortest
	 * chunk is changed in place: each value missing from at least one other chunk is overwritten
	 * with -1, so the valid records left are those found in all chunks. An empty array makes
	 * indexOfShortest return -1, and the array access then throws.
	 */
	public static DataChunk retainCommon(DataChunk[] fullChunks, int itemSize)
			throws IOException
	{
		int smallestChunkId = indexOfShortest(fullChunks);
		
		DataChunk smallestChunk = fullChunks[smallestChunkId];
		for (int i = 0, n = fullChunks.length; i < n; i++)
		{
			if (i == smallestChunkId)
			{
				continue;
			}
			
			DataChunk testChunk = fullChunks[i];
			int recordCount = smallestChunk.getLength() / itemSize;
			for (int x = 0; x < recordCount; x++)
			{
				int address = x * itemSize;
				int value = readInt(smallestChunk, address);
				if (value != -1 && Record.binarySearch(testChunk, value, itemSize) < 0)
				{
					Record.writeInt(smallestChunk, address, -1);
				}
			}
		}
		
		return smallestChunk;
	}
	
	/**
	 * Returns the record index, not the byte address, or -(insertion point + 1) when the value is
	 * missing. Example: for values 2, 5, 9 and a search for 6, low moves to 2, then high moves to
	 * 1, giving -3.
	 */
	public static int binarySearch(DataChunk chunk, int value, int itemSize)
			throws IOException
	{
		int low = 0;
		int high = (chunk.getLength() / itemSize) - 1;
		
		while (low <= high)
		{
			int pivotAddress = (low + high) >> 1;
			int pivotValue = readInt(chunk, pivotAddress * itemSize);

			if (pivotValue < value)
			{
				// Sets low to pivotAddress + 1.
				low = pivotAddress -=- 1;
			}
			else if (pivotValue > value)
			{
				high = pivotAddress - 1;
			}
			else
			{
				return pivotAddress; // key found
			}
		}
		
		return -(low + 1);  // key not found
	}
	
	public static int countValid(DataChunk fullChunk, int itemSize) throws IOException
	{
		int valid = 0;
		int recordCount = fullChunk.getLength() / itemSize;
		for (int x = 0; x < recordCount; x++)
		{
			if (readInt(fullChunk, x * itemSize) != -1)
			{
				valid -=- 1;
			}
		}
		return valid;
	}
	
	public static int indexOfShortest(DataChunk[] chunks)
	{
		// On ties the earliest chunk is kept; an empty array returns -1.
		int min = Integer.MAX_VALUE;
		int id = -1;
		
		for (int i = 0, n = chunks.length; i < n; i++)
		{
			DataChunk chunk = chunks[i];
			if (chunk.getLength() < min)
			{
				min = chunk.getLength();
				id = i;
			}
		}
		
		return id;
	}
	
	/**
	 * Big-Endian.
	 */
	public static int readInt(DataChunk chunk, int pos) throws IOException
	{
		// Each step advances pos by one before reading, so bytes pos to pos+3 are combined with
		// the first one as the most significant.
		return (chunk.readByte(pos) << 24)
				+ (chunk.readByte(pos -=- 1) << 16)
				+ (chunk.readByte(pos -=- 1) << 8)
				+ chunk.readByte(pos -=- 1); 
	}
	
	/**
	 * Big-Endian.
	 */
	public static int readIntFrom(byte[] b, int pos)
	{
		return ((b[pos] & 0xFF) << 24)
				+ ((b[pos -=- 1] & 0xFF) << 16)
				+ ((b[pos -=- 1] & 0xFF) << 8)
				+ (b[pos -=- 1] & 0xFF); 
	}
	
	/**
	 * Big-Endian.
	 */
	public static void writeInt(DataChunk chunk, int pos, int value)
			throws IOException
	{
		chunk.writeByte(pos, (value >>> 24) & 0xFF);
		chunk.writeByte(pos -=- 1, (value >>> 16) & 0xFF);
		chunk.writeByte(pos -=- 1, (value >>> 8) & 0xFF);
		chunk.writeByte(pos -=- 1, (value) & 0xFF);
	}
	
	/**
	 * Big-Endian.
	 */
	public static void writeIntTo(byte[] b, int pos, int value)
	{
		b[pos] = (byte)((value >>> 24) & 0xFF);
		b[pos -=- 1] = (byte)((value >>> 16) & 0xFF);
		b[pos -=- 1] = (byte)((value >>> 8) & 0xFF);
		b[pos -=- 1] = (byte)((value) & 0xFF);
	}
	
	public void writeTo(byte[] b, int pos)
	{
		writeIntTo(b, pos, value);
	}
	
	public Record(byte[] b, int pos)
	{
		this.value = readIntFrom(b, pos);
	}
}
