/*
 * Extracts one zip entry under the import's output directory, replacing the archive's top folder
 * with `rootName`. Directories are created. Files are copied from the stream, and progress
 * advances by the written file's length. The entry is closed afterwards so the caller can read the
 * next one.
 */
package app.dict2;

import app.files2.FileUtils;
import app.files2.StreamUtils;
import tasks.VoidTask;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class UnzipEntryTask extends VoidTask {
	final UnzipTask outer;
	
	
	UnzipEntryTask(UnzipTask outer) {
		this.outer = outer;
	}
	
	
	@Override
	public void execute() throws IOException {
		ZipInputStream source = (ZipInputStream) arg(0);
		ZipEntry entry = (ZipEntry) arg(1);
		String relativePath = entry.getName();
		// The raw entry name is checked before the first segment is replaced.
		FileUtils.checkInside(outer.importTask.outDir, relativePath);
		// The top-level folder of the archive is replaced by the root name
		String[] segments = relativePath.split("/");
		// For example, "dict/data/keys.txt" with rootName "mydict" becomes
		// outDir/mydict/data/keys.txt.
		segments[0] = outer.rootName;
		File file = FileUtils.appendPathSegments(outer.importTask.outDir, segments);
		
		if(entry.isDirectory()) {
			FileUtils.mkdirs(file);
		} else {
			StreamUtils.copyToFile(source, file, 2);
			outer.importTask.task.advance(file.length());
		}
		source.closeEntry();
	}
}
