package app.disk;

import app.files.ProgressTask;
import app.files2.StreamUtils;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The search behind DiskList.append: the entries of the file whose text holds the query (ignoring
 * case), most similar first (DiskList.SimilarityComparator), at most limit of them. The search
 * stops early when the progress task is cancelled; the callback gets what was found, with no day
 * separators, even after a read error.
 */
class AppendTask implements Runnable {
  final int limit;
  final File diskFile;
  final String query;
  final ProgressTask progressTask;
  final DiskList.ResultCallback resultCallback;

  AppendTask(int limit, File diskFile, String query, ProgressTask progressTask, DiskList.ResultCallback resultCallback) {
    this.limit = limit;
    this.diskFile = diskFile;
    this.query = query;
    this.progressTask = progressTask;
    this.resultCallback = resultCallback;
  }

  @Override
  public void run() {
    synchronized (DiskList.lock) {
      ArrayList<DiskList.Entry> found = new ArrayList<DiskList.Entry>();
      String lowerQuery = query.toLowerCase();
      DiskList.ensureExists(diskFile);
      BufferedReader reader = null;
      try {
        reader = DiskList.openReader(diskFile);
        String line;
        while ((line = reader.readLine()) != null && (progressTask == null || !progressTask.isCancelled())) {
          try {
            DiskList.Entry entry = new DiskList.Entry(line);
            if (entry.text.toLowerCase().contains(lowerQuery)) found.add(entry);
          } catch (Exception ex) {
            // an empty or unparsable line is skipped
          }
        }
      } catch (Exception ex) {
        FDLibrary.logThrowable(ex);
      } finally {
        StreamUtils.closeQuietly(reader);
      }
      Collections.sort(found, new DiskList.SimilarityComparator(query));
      List<DiskList.Entry> kept = found.subList(0, Math.min(limit, found.size()));
      if (resultCallback != null) resultCallback.onResult(kept.toArray(new DiskList.Entry[0]), new int[0]);
    }
  }
}
