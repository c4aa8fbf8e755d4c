/*
 * Extracts a whole archive from the import's source stream. It sets the progress total to the
 * request size and reads the source through a `ZipInputStream`. It then hands each entry, in
 * stream order, to an `UnzipEntryTask` that reads the same stream. Errors are logged, and the
 * stream is closed quietly in every case.
 */
package app.dict2;

import app.files2.RangeInputStream;
import app.files2.StreamUtils;
import tasks.VoidTask;
import com.cyrezo.fora.kernel.FDLibrary;
import util.SearchRequest;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UnzipTask extends VoidTask {
	final ImportTask importTask;
	final SearchRequest request;
	final String rootName;
	

	UnzipTask(ImportTask importTask,
		SearchRequest request,
		String rootName) {
		this.importTask = importTask;
		this.request = request;
		this.rootName = rootName;
	}


	@Override
	public void execute() {
		ZipInputStream source = null;
		try {
			// The total comes from the request size, while progress advances by extracted file
			// lengths.
			importTask.task.setTotal(request.getSize());
			
			source = new ZipInputStream(new RangeInputStream(importTask.source));
			ZipEntry entry;
			while((entry = source.getNextEntry()) != null) {
				// The zip stream is sequential, so each entry must be fully handled before
				// `getNextEntry` is called again.
				new UnzipEntryTask(this).start(source, entry);
			}
		} catch(Exception ex) {
			// A failure stops the loop; entries extracted before it remain on disk.
			FDLibrary.logThrowable(ex);
		} finally {
			StreamUtils.closeQuietly(source);
		}
	}
}
