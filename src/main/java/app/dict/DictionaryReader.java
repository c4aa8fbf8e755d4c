package app.dict;

import app.files2.FileSource;
import com.cyrezo.fora.kernel.FDLibrary;
import io.gzip.SeekableInput;
import util.Importer;
import util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The index must be sorted in String.compareTo order of the decoded words, or the binary search
 * misses entries.
 */
public class DictionaryReader implements Importer
{
	//index file has the following structure: WORD TAB DATA_OFFSET TAB DATA_SIZE RETURN	
	private SeekableInput indexFile;
	//data file contains raw text
	private SeekableInput dataFile;
	
	private FileSource indexSource;
	private FileSource dataSource;
	
	private long indexLength;
	private final byte[] buffer=new byte[8192];
	
	public DictionaryReader(File dicFolder, String[] dictPath)
	{
		this(new FileSource(dicFolder, dictPath[0]), new FileSource(dicFolder, dictPath[1], true));
	} //----- 
	
	public DictionaryReader(FileSource index, FileSource text)
	{
		super();

		indexSource=index;
		dataSource=text;
	} //----- 
	
	

	private String readIndexBlock(String word, int suggLimit) throws IOException
	{
		long begin=0;
		long end=indexLength;
		
		long code=0;
		long center=0;
		
		while (begin<end)
		{
			long oldLen=end-begin;
			
			// Bisects byte offsets, not lines, so center is moved back to the start of its line.
			center=(begin+end)>>1;
			
			//scroll back to the new line bound
			indexFile.seek(center);
			// Scanning back past offset 0 leaves center at -1, and the increment below makes it 0,
			// the first line.
			while ((0<=center) && (indexFile.read()!='\n'))
			{
				center--;
				if ((0<=center)) indexFile.seek(center);
			}
			
			//center now points at the first symbol in the line
			center++;
			
			//seek to the word-data separator after the word
			indexFile.seek(center);
					
			//read up to the word-data separator
			long endOfWordPos=center;
			while ((endOfWordPos<indexLength)&&(indexFile.read()!='\t'))
			{
				endOfWordPos++;
				if (endOfWordPos<indexLength) indexFile.seek(endOfWordPos);
			}
			//endOfWordPos now points at the word-data separator
								
			int wordLength=(int)(endOfWordPos-center);
			byte[] wordBuf=new byte[wordLength];
		
			indexFile.seek(center);
			indexFile.read(wordBuf, 0, wordLength);		

			String currentWord=new String(wordBuf, 0, wordLength, ENCODING);
			code=word.compareTo(currentWord);
			
			// begin is set to center, not past it, so the range may stop shrinking; the check
			// below ends the loop then.
			if (code<0) end=center; //continue bin-searching in the top part
			else if (code>0) begin=center; //continue in the bottom part
			else break; //done searching, we are pointing exactly at the word
			
			if (end-begin==oldLen) break; // ABSOLUTELY guard from infinite loop
			
		} //while loop - searching for the nearest match

		// -1 (passed by getDefinition and getEntry) backs up half a buffer, 4096 bytes, so the
		// block holds lines around the nearest match. Any other value starts the block at the
		// found line.
		boolean isSuggest=suggLimit==-1;
		
		//center now points to the line with the word, or just before it
		if (isSuggest) center=Math.max(0,center-buffer.length/2); //scroll back to get the suggests before targetPos
				
		//read the lines as suggests
		indexFile.seek(center);
		int bufferIndex=0;
		// At most 8192 bytes, or what remains of the index.
		int realRead=indexFile.read(buffer, 0, (int)Math.min(buffer.length, indexLength-center));
		
		if (isSuggest)
		{
			// Away from the file start the block begins mid-line, so that partial line is skipped.
			if (center!=0)
			{
				//skip the partial line
				while ((bufferIndex<buffer.length)&&(buffer[bufferIndex]!='\n')) bufferIndex++;	
				bufferIndex++;
			}
		} //-----
			
		// Trims the block to end just after its last newline, dropping a partial last line.
		realRead--;
		//eliminate the last line
		//find the end of previous line
		while ((realRead>=0)&&(buffer[realRead]!='\n')) realRead--;
		realRead++;
		
		return new String(buffer, bufferIndex, realRead-bufferIndex,ENCODING);	
	} //-----
	
	
	public void closeFiles()
	{
		try { if (indexFile!=null) indexFile.close(); indexFile=null; } catch (Exception e) { FDLibrary.logThrowable(e);  }
		// Each file closes in its own try, so a failure on one still closes the other.
		try { if (dataFile!=null) dataFile.close(); dataFile=null; } catch (Exception e) { FDLibrary.logThrowable(e); }
	} //-----
		
	public boolean isOpen() 
	{ 
		return indexFile!=null; 
	} //-----
	
	public boolean open()
	{
		try
		{
			indexFile=indexSource.openSource();
			indexLength=indexSource.getFile().length();
			dataFile=dataSource.openSource(); 
			return (indexFile!=null) && (dataFile!=null);
		}
		catch (Exception e) 
		{ 
			FDLibrary.logThrowable(e); 
			return false; 
		}
	} //-----


	public String getDefinition(String query)
	{
		try
		{
			String subIndex=readIndexBlock(query,-1);
						
			//procedure:
			//A) scan until reaching EOL (start, end) B) copy the new value of end C) increment start (next line)
			
			final int length=subIndex.length();
					
			int start=0;
			
			// Linear scan of the block. Example: the line "cat\t120\t45" yields 45 bytes read at
			// offset 120 of the data file.
			while(start<length) //in-memory search
			{
				int end=start+1; //start offset
				
				//wild end of line search
				while ((end<length)&&(subIndex.charAt(end)!='\n')) end++;
				
				// A line of at most one character ends the search.
				if (end==start+1) return null; //END OF KFE
				
				//wild word-data separator search
				int dSep=start;
				while ((dSep<length)&&(subIndex.charAt(dSep)!=('\t'))) dSep++;
	
				//wild word-data separator search
				int dLen=dSep+1;
				while ((dLen<length)&&(subIndex.charAt(dLen)!=('\t'))) dLen++;
				
				String indexedWord=subIndex.substring(start, dSep); 
				
				start=end+1; //% next start offset
				
				// Exact, case-sensitive match only.
				if (indexedWord.equals(query))
				{
					final long offset=Strings.parseLong(subIndex, dSep+1, dLen);
					final long datalen=Strings.parseLong(subIndex, dLen+1, end);
					
					int len=(int)datalen;
					final byte[] buf=new byte[len];
					
					dataFile.seek(offset);
					dataFile.read(buf,0,buf.length);
					
					return new String(buf,0,buf.length,ENCODING);
				
				} //if
			} //end while

		} //try..finish try..catch	

		catch (Exception e) { FDLibrary.logThrowable(e); }
		
		return null;
	} //----- 


	//same as getDefinition but returns the entry as a DataChunk, loaded into mem if load is set
	public DataChunk getEntry(String query, boolean load)
	{		
		try
		{
			String subIndex=readIndexBlock(query,-1);
						
			//procedure:
			//A) scan until reaching EOL (start, end) B) copy the new value of end C) increment start (next line)
			
			final int length=subIndex.length();
					
			int start=0;
			
			while(start<length) //in-memory search
			{
				int end=start+1; //start offset
				
				//wild end of line search
				while ((end<length)&&(subIndex.charAt(end)!='\n')) end++;
				
				if (end==start+1) return null; //END OF KFE
				
				//wild word-data separator search
				int dSep=start;
				while ((dSep<length)&&(subIndex.charAt(dSep)!=('\t'))) dSep++;
	
				//wild word-data separator search
				int dLen=dSep+1;
				while ((dLen<length)&&(subIndex.charAt(dLen)!=('\t'))) dLen++;
				
				String indexedWord=subIndex.substring(start, dSep); 
				
				start=end+1; //% next start offset
				
				if (indexedWord.equals(query))
				{
					final long offset=Strings.parseLong(subIndex, dSep+1, dLen);
					final long datalen=Strings.parseLong(subIndex, dLen+1, end);
					
					// Without load, the chunk reads from dataFile later, so it depends on that
					// file staying open.
					if (load)
					{
						final byte[] buf=new byte[(int)datalen];
						
						dataFile.seek(offset);
						dataFile.read(buf,0,buf.length);
						
						return new DataChunk(buf, datalen);
					}
					else return new DataChunk(dataFile, offset, datalen);
				
				} //if
			} //end while
		} //try..finish try..catch	
		catch (Exception e) { FDLibrary.logThrowable(e); }

		return null;
	} //----- 


	//read word until TAB is hit - single byte enc chars assumed
	public String readWordAt(int offset) throws IOException
	{
		indexFile.seek(offset);
		
		int wordLength=0;
		while (indexFile.read()!='\t') wordLength++;
		
		byte[] wordBuf=new byte[wordLength];
	
		indexFile.seek(offset);
		indexFile.read(wordBuf, 0, wordLength);	

		return new String(wordBuf, 0, wordLength, ENCODING);

	} //-----
	
	/**
	 * @return a sorted array containing at most [d] words.
	 */

	public String[] getSuggestions(String keyword, int d)
	{
		// The set drops duplicate words, and the list is sorted before returning.
		HashSet<String> result=new HashSet<String>(d);
		ArrayList<String> words=new ArrayList<>(d*2); //actually d, but for all cases, with spare for dups

		try
		{
			String subIndex=readIndexBlock(keyword,d);
			
			//procedure:
			//A) scan until reaching EOL (start, end) B) copy the new value of end C) increment start (next line)
			
			final int length=subIndex.length();
					
			int start=0;
			
			while(start<length) //in-memory search
			{
				int end=start+1; //start offset
				
				//wild end of line search
				while ((end<length)&&(subIndex.charAt(end)!='\n')) end++;
				
				if (end==start+1) break; //END OF KFE
				
				//wild word-data separator search
				int dSep=start;
				while ((dSep<length)&&(subIndex.charAt(dSep)!=('\t'))) dSep++;
	
				//wild word-data separator search
				int dLen=++dSep;
				while ((dLen<length)&&(subIndex.charAt(dLen)!=('\t'))) dLen++;
				
				String indexedWord=subIndex.substring(start, dSep-1);
				
				words.add(indexedWord);
				// Stops after d lines, counting words that fail the prefix test, so fewer than d
				// may be returned.
				if (words.size()>=d) break;
								
				start=end+1; //% next start offset
			} //end while loop - add dict data to vector options, up to d limit

			// When the keyword itself is listed, only words from its position onward are kept.
			int i0=words.indexOf(keyword);
			if (i0!=-1) //keyword itself is present
			{
				while (i0<words.size())
				{
					final String word=words.get(i0);
					if (word.startsWith(keyword)) result.add(word);

					i0++;
				}
			}
			else
			{			
				for (String indexedWord:words)
					if (indexedWord.startsWith(keyword)) result.add(indexedWord);
		
			}			
			

		} //finish try..catch

		catch (Exception e) { FDLibrary.logThrowable(e); }

		ArrayList<String> list=new ArrayList<>(result);
		Collections.sort(list);
		return list.toArray(new String[0]);
	} //-----



} //CLASS
