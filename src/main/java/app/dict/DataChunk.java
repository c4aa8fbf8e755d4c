package app.dict;

import io.gzip.SeekableInput;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;

/**
 * Backed by in-memory bytes, a region of a SeekableInput, or a region of a spill file. Reads and
 * writes use data first, then the file, and otherwise load from source.
 */
public class DataChunk
{
	private byte[] data;
	private long length;

	private SeekableInput source=null;
	private long sourceOffset=-1;
	
	private RandomAccessFile file=null;
	private long fileOffset=-1;
	
	//constructor for a byte[] type data chunks
	public DataChunk(byte[] data, long length)
	{
		this.data=data;
		this.length=length;
	} //-----
	
	//constructor for a SeekableInput data chunks
	public DataChunk(SeekableInput source, long offset, long length)
	{
		this.source=source;
		this.sourceOffset=offset;
		this.length=length;
	} //-----
	
	
	/* This method loads as many DataChunks as possible into memory, 
	and spills the rest to the specified file.
    Returns the file if there are any chunks written to it. 
    */
	public static RandomAccessFile spillToFile(DataChunk[] chunks, long limit, File file) throws IOException
	{
		//compute the total length of the chunks
		long fileLength=0;
		for (DataChunk chunk : chunks) fileLength+=chunk.getLength();
		
		//For each chunk, check if it should be copied to the file.
		boolean[] spill=new boolean[chunks.length];
		long remainingInMem=fileLength;
		// Greedy: marks the longest unmarked chunk until the in-memory total fits the limit.
		// Example: lengths 5, 3, 2 with limit 4 give total 10, then spill 5 (5 left), then spill 3
		// (2 left).
		while (remainingInMem>limit)
		{
			//find the longest chunk which is not yet marked for spilling to file
			int largestIndex=-1;
			int largestLength=Integer.MIN_VALUE;
			
			for (int i=0;i<chunks.length;i++) if (!spill[i]) 
			{
				DataChunk chunk=chunks[i];
				if (chunk.getLength()>largestLength) 
				{
					largestIndex=i;
					largestLength=chunk.getLength();
				}
			} //for
			
			//mark the longest chunk for spilling to file, then compute the new in-mem size
			spill[largestIndex]=true;
			remainingInMem=fileLength;
			for (int i=0;i<chunks.length;i++) if (spill[i]) remainingInMem-=chunks[i].getLength();
			
		} //while
			
		//spill selected chunks to file, load other chunks into memory		
		RandomAccessFile factory=null; //null means open on-demand when the first chunk is being spilled
		long factoryOffset=0;
		try
		{
		for (int i=0;i<chunks.length;i++)
		{
			DataChunk c=chunks[i];
			if (spill[i])
			{
				if (factory==null)
				{
					//now we know the first chunk is being spilled to file
					factory=new RandomAccessFile(file, "rw");
					factory.setLength(fileLength);
				}

				c.copyToFile(factory, factoryOffset);
				factoryOffset+=c.getLength();
			}
			else
			{
				c.loadIntoMemory();
			}
		}
		}
		catch (Throwable e)
		{
			if (factory!=null) try { factory.close(); } catch (IOException ignored) {}
			throw e;
		}
		
		return factory;
	} //()

	//check if there are no nulls
	public static boolean allPresent(DataChunk[] chunks)
	{
		for (DataChunk chunk : chunks) 
			if (chunk==null) 
				return false;
		return true;
	}
	
	
	public void loadIntoMemory() throws IOException
	{
		if (data!=null) return; //already in memory
		data=new byte[(int)length];
		source.seek(sourceOffset);
		int off=0;
		while (off<data.length)
		{
			int r=source.read(data, off, data.length-off);
			if (r<=0) break; //eof or error
			off+=r;
		}
	} //-----

	public void copyToFile(RandomAccessFile factory, long offset) throws IOException
	{
		// data is null from here on, so later reads and writes go to this file region.
		file=factory;
		fileOffset=offset;
		
		final byte[] buffer=new byte[2048];
		long len=length;
		
		factory.seek(offset);
		if (data!=null)
		{
			factory.write(data,0,(int)length);
			data=null;
			return;
		}
		source.seek(sourceOffset);
		while (len>0)
		{
			int r=source.read(buffer,0,(int)Math.min(buffer.length, len));
			// A short source stops the copy and leaves the rest of the region unwritten.
			if (r<=0) break; //eof or error
			
			factory.write(buffer,0,r);
			len-=r;
		}
	} //-----
	
	public int getLength()
	{
		return (int)length;
	} //-----
	
	
	@Override
	public boolean equals (Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		DataChunk dataChunk=(DataChunk) obj;
		// Only the source region counts; data and the spill file are ignored, matching hashCode.
		return (length==dataChunk.length) && (sourceOffset == dataChunk.sourceOffset && Objects.equals(source, dataChunk.source));
	}
	
	
	public int readByte(int i) throws IOException
	{
		// Masked to 0..255 like RandomAccessFile.read, which returns -1 past end of file.
		if (data!=null) return data[i] & 0xff;
		else
		{
			if (file!=null)
			{
				file.seek(fileOffset+i);
				return file.read(); //byte as unsigned int, eof int
			}
			else 
			{
				//auto-load it from source, then go on
				loadIntoMemory();
				return readByte(i);
			}
		}
	} //-----
	
	public void writeByte(int i, int b) throws IOException
	{
		if (data!=null) data[i]=(byte)b;
		else
		{
			if (file!=null)
			{
				file.seek(fileOffset+i);
				file.write(b); //only the lower byte is written
			}
			else
			{
				//auto-load it from source, then go on
				loadIntoMemory();
				writeByte(i, b);
			}
		}
	} //-----
	
	
	@Override
	public int hashCode()
	{
		int result=31*(source!=null ? source.hashCode() : 0);
		result=result+(int)(sourceOffset ^ sourceOffset>>>32);
		result=31*result+(int)(length ^ length>>>32);
		return result;
	}
} //CLASS
