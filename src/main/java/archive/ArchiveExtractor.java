/*
 * Abstract sink for archive entries, with a subclass that writes them into an output directory.
 * Every entry first passes accepts, which runs the cancellation check and then the optional
 * ProgressTask filter. DirectoryExtractor writes accepted streams to paths kept inside the output
 * directory and deletes that directory when finish reports failure.
 */
package archive;

import app.files.ProgressTask;
import app.files2.FileUtils;
import app.files2.StreamUtils;
import tasks.VoidTask;
import app.ui.DictionaryScreen;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ArchiveExtractor implements Closeable {

	protected File outputDir;
	protected ProgressTask filter;
	protected VoidTask listener;

	public ArchiveExtractor(File outputDir, ProgressTask filter) {
		this.outputDir = outputDir;
		this.filter = filter;
		// Reads the filter when run; with no filter nothing is checked, otherwise throwIfCancelled
		// is called on it.
		this.listener = new VoidTask() {
			@Override
			public void execute() {
				ProgressTask task = filter;
				if (task != null) {
					task.throwIfCancelled();
				}
			}
		};
	}

	public abstract void extract(File entry, String relativePath, InputStream in);

	public abstract void deleteEntry(File entry, String relativePath);

	public abstract void finish(boolean success);

	/**
	 * No filter takes every entry; otherwise the filter judges the File, or, when it is null, a
	 * File built from the relative path.
	 */
	public boolean accepts(File entry, String relativePath) {
		listener.run();
		ProgressTask task = filter;
		return task == null ||
			(entry != null ? task.accept(entry) : task.accept(new File(relativePath)));
	}

	public File getOutputDir() {
		return outputDir;
	}

	@Override
	public void close() {
	}

	public static class DirectoryExtractor extends ArchiveExtractor {

		public DirectoryExtractor(File entry, File outputDir, ProgressTask filter) {
			super(outputDir, filter);
			ProgressTask task = filter;
			if (task != null) {
				String message = entry != null ?
					DictionaryScreen.getInstance().getFormattedString("archive_manager_extracting_file", -1, entry.getName()) :
					DictionaryScreen.getInstance().getString("archive_manager_extracting_stream");
				task.onMessage(message);
			}
		}

		@Override
		public void extract(final File entry, final String relativePath, final InputStream in) {
			new VoidTask() {
				@Override
				public void execute() {
					if (accepts(entry, relativePath)) {
						File target = resolveInOutputDir(relativePath);
						if (target != null) {
							StreamUtils.writeToFile(in, target, 2, filter);
						}
					}
				}
			}.run();
		}

		@Override
		public void deleteEntry(File entry, String relativePath) {
			if (accepts(entry, relativePath)) {
				File target = resolveInOutputDir(relativePath);
				if (target != null) {
					FileUtils.mkdirs(target);
				}
			}
		}

		/**
		 * Keeps the target only if its canonical path is the base or below it: with base /out,
		 * ../etc/x gives null, and the added separator stops /out2 passing as inside /out.
		 * IOException also gives null.
		 */
		private File resolveInOutputDir(String relativePath) {
			File base = getOutputDir();
			File target = new File(base, relativePath);
			try {
				String basePath = (base != null ? base : new File("")).getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				if (targetPath.equals(basePath) || targetPath.startsWith(prefix)) {
					return target;
				}
			} catch (IOException e) {
				return null;
			}
			return null;
		}

		@Override
		public void finish(boolean success) {
			// Failure removes the entire output directory, including entries written earlier.
			if (!success) {
				FileUtils.deleteRecursively(getOutputDir());
			}
		}
	}
}
