/*
 * Opens a file as seekable input and returns null when nothing readable exists. With the flag set,
 * a missing plain file falls back to a sibling with ".dz" appended, read through a gzip-aware
 * random-access reader; without the flag only the plain file is tried.
 */
package app.files2;

import io.gzip.GzipRandomAccessFile;
import io.gzip.ReadOnlyFile;
import io.gzip.SeekableInput;
import util.Importer;

import java.io.File;
import java.io.IOException;

public class FileSource implements Importer {
    private File file;
    private boolean useCompressed;

    public FileSource(final File basePath, final String path) {
        this(basePath, path, false);
    }

    public FileSource(final File basePath, final String path, final boolean unpackedResources) {
        this(new File(basePath, path), unpackedResources);
    }

    /**
     * The unpackedResources argument is stored as useCompressed, which is what enables the ".dz"
     * fallback in openSource().
     */
    public FileSource(final File file, final boolean unpackedResources) {
        this.file = file;
        this.useCompressed = unpackedResources;
    }

    public File getFile() {
        return file;
    }

    public SeekableInput openSource() throws IOException {
        if (useCompressed) {
            // The plain file wins over the compressed one when both exist.
            if (file.isFile())
                return new ReadOnlyFile(file);
            final File fileCompressed = new File(file.getParentFile(), file.getName() + ".dz");

            return fileCompressed.isFile()
                    ? new GzipRandomAccessFile(fileCompressed)
                    : null;
        }

        // No compressed files
        if (file.isFile())
            return new ReadOnlyFile(file);

        return null;
    }
}
