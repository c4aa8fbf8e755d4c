/*
 * Exercises Record's routines on DataChunk buffers of fixed-size PairRecord entries built from
 * sorted values. retainCommon keeps the values every list holds, countValid counts what is left,
 * and binarySearch finds a value or its insertion point. One test first spills the lists to a
 * temporary file and checks that the intersection comes out the same.
 */
package records;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;

import app.dict.DataChunk;

public class RecordTest {
	private static DataChunk chunk(int... values) {
		byte[] b = new byte[values.length * PairRecord.SIZE];
		// Each value gets rank i + 1, so chunk(3, 7, 11) holds (3,1), (7,2) and (11,3).
		for (int i = 0; i < values.length; i++) new PairRecord(values[i], i + 1).writeTo(b, i * PairRecord.SIZE);
		return new DataChunk(b, b.length);
	}

	@Test
	public void fullTextHitsAreTheValuesThatEveryWordListHolds() throws IOException {
		DataChunk[] chunks = {chunk(1, 3, 5, 7, 9, 11), chunk(3, 7, 11), chunk(2, 3, 7, 8, 11, 12, 13)};
		DataChunk common = Record.retainCommon(chunks, PairRecord.SIZE);
		// Every value of the second list is in the other two, so retainCommon hands back that same
		// chunk object.
		assertSame(chunks[1], common);
		assertEquals(3, Record.countValid(common, PairRecord.SIZE));
		// Only 3 is in all three lists, since 7 is missing from the third and 11 from the second.
		// One record remains, the slot after it reads value -1, and it keeps rank 1, its rank in
		// the second list.
		chunks = new DataChunk[] {chunk(1, 3, 5, 7, 9, 11), chunk(3, 4, 7), chunk(2, 3, 8, 11, 12, 13)};
		common = Record.retainCommon(chunks, PairRecord.SIZE);
		assertEquals(1, Record.countValid(common, PairRecord.SIZE));
		assertEquals(3, new PairRecord(common, 0).value);
		assertEquals(-1, new PairRecord(common, PairRecord.SIZE).value);
		assertEquals(1, new PairRecord(common, 0).rank);
	}

	@Test
	public void listsSpilledToAFileKeepTheirRecords() throws IOException {
		DataChunk[] chunks = {chunk(1, 3, 5, 7, 9, 11), chunk(3, 7, 11), chunk(2, 3, 7, 8, 11, 12, 13)};
		File file = File.createTempFile("spill", null);
		// The returned file is closed by try-with-resources and deleted in finally. The
		// intersection afterwards still yields 3, 7 and 11.
		try (RandomAccessFile spilled = DataChunk.spillToFile(chunks, chunks[1].getLength(), file)) {
			assertNotNull(spilled);
			DataChunk common = Record.retainCommon(chunks, PairRecord.SIZE);
			assertEquals(3, Record.countValid(common, PairRecord.SIZE));
			assertEquals(11, new PairRecord(common, 2 * PairRecord.SIZE).value);
		} finally {
			file.delete();
		}
	}

	@Test
	public void binarySearchGivesTheRecordOrItsInsertionPoint() throws IOException {
		DataChunk chunk = chunk(10, 20, 30);
		// Misses follow the -(point + 1) convention: 5 goes before index 0 giving -1, 25 before
		// index 2 giving -3, and 99 past the end at 3 giving -4.
		assertEquals(1, Record.binarySearch(chunk, 20, PairRecord.SIZE));
		assertEquals(-1, Record.binarySearch(chunk, 5, PairRecord.SIZE));
		assertEquals(-3, Record.binarySearch(chunk, 25, PairRecord.SIZE));
		assertEquals(-4, Record.binarySearch(chunk, 99, PairRecord.SIZE));
	}
}
