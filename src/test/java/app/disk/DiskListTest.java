/*
 * Writes five history entries with DiskList.addEntry and then searches them with append, whose
 * answer comes back through a callback. The test therefore waits on a latch rather than reading
 * the result straight after the call. The library root is pointed at the temporary folder before
 * any DiskList call.
 */
package app.disk;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.cyrezo.fora.kernel.FDLibrary;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskListTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void historySearchKeepsMatchingEntriesMostSimilarFirst() throws Exception {
		FDLibrary.setRootDir(dir.getRoot());
		File history = new File(dir.getRoot(), "history.gz");
		String[] words = {"pineapple", "banana", "Apple pie", "apple", "grape"};
		// The entries get keys 1000 to 1004 in word order.
		for (int i = 0; i < words.length; i++) DiskList.addEntry(history, new DiskList.Entry(1000 + i, words[i]), null);
		final ArrayList<String> found = new ArrayList<>();
		final CountDownLatch done = new CountDownLatch(1);
		// The expected list is the exact word first, then pineapple, with "Apple pie" and the
		// non-matching words absent.
		DiskList.append(history, "apple", 2, new DiskList.ResultCallback() {
			@Override
			public void onResult(DiskList.Entry[] entries, int[] separators) {
				for (DiskList.Entry entry : entries) found.add(entry.text);
				done.countDown();
			}
		}, null);
		// await returns false if the callback has not run within 10 seconds, so the test fails
		// instead of hanging.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(java.util.Arrays.asList("apple", "pineapple"), found);
	}
}
