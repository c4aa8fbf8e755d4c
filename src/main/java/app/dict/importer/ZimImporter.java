/*
 * Declines ZIM imports: importFile always throws a MessageException, which its own catch logs and
 * returns. On desktop the host is first told the feature is unavailable and a fixed English
 * message is used; elsewhere the message comes from the screen's localized string resource. The
 * finally block still runs cleanup of the data and index files, temp files and zip stream.
 */
package app.dict.importer;

import app.dict.IndexWriter;
import app.files.ProgressTask;
import app.disk.XmlDict;
import app.platform.Platform;
import app.ui.DictionaryScreen;
import com.cyrezo.fora.core.MessageException;
import com.cyrezo.fora.kernel.FDLibrary;
import app.files2.FileUtils;
import app.files2.FileWriteStream;
import app.files2.StreamUtils;
import io.gzip.SeekableInput;
import util.Importer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZimImporter implements Importer {

    /**
     * Matches an anchor tag whose attributes contain oldid= followed by digits, capturing its
     * inner text lazily; DOTALL lets a match span lines.
     */
    public static final Pattern OLDID_LINK_PATTERN = Pattern.compile("<a[^>]*oldid=[0-9]+[^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.UNICODE_CASE);

    private IndexWriter writer;
    private SeekableInput indexFile = null;
    private SeekableInput dataFile = null;
    private String name = null;
    private File tempFile = null;
    private ArrayList tempFiles = new ArrayList();
    private ArrayList entries = new ArrayList();
    private int count = 0;
    private File dataDir;
    private ProgressTask listener;
    private FileWriteStream reader = null;
    private ZipArchiveOutputStream zipOutput = null;
    private final HashMap cache = new HashMap();
    private String title = null;


    public ZimImporter(File dataDir, ProgressTask listener) {
        this.dataDir = dataDir;
        this.listener = listener;
    }

    /**
     * Closes the data file and clears the current name.
     */
    private void closeReader() {
        StreamUtils.closeQuietly(this.dataFile);
        this.name = null;
    }

    /**
     * Deletes each recorded temp file or directory, then clears the list so a later call starts
     * empty.
     */
    private void deleteTempFiles() {
        for (Object tempFile : this.tempFiles) {
            FileUtils.deleteRecursively((File) tempFile);
        }
        this.tempFiles.clear();
    }

    public Throwable importFile(File sourceFile, XmlDict dict) {
        try {
            if (Platform.isDesktop()) {
                DictionaryScreen.getInstance().host.reportUnavailable();
                throw new MessageException("Importing ZIM files not available in this version");
            } else {
                throw new MessageException(DictionaryScreen.getInstance().getString("option_import_zim_not_available"));
            }
        } catch (Throwable t) {
            // Same failure path as the other importers: dispose any writer, log, and return the
            // Throwable to the caller.
            IndexWriter temp = this.writer;
            if (temp != null) {
                temp.dispose();
            }
            FDLibrary.logThrowable(t);
            return t;
        } finally {
            this.closeReader();
            this.deleteTempFiles();
            FileUtils.deleteRecursively(this.tempFile);
            StreamUtils.closeQuietly(this.zipOutput);
            StreamUtils.closeQuietly(this.indexFile);
        }
    }
}
