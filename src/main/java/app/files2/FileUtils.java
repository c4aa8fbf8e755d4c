/*
 * Static helpers for files on disk. They cover filtering directory entries, naming files and
 * changing extensions, reading and writing text and bytes, copying, moving, deleting and measuring
 * file trees, checking paths, and building URLs and data URIs. Many operations run their body
 * through execute() on an ObjectTask, VoidTask or ResultTask2, so work that can fail sits inside a
 * task. Copy, move and size walk directories by calling themselves once per child. The copy and
 * move helpers share mkdirs, createParentDirs and copyFile. The block of one-line methods at the
 * end gives other names to the same helpers.
 */
package app.files2;

import app.files.ProgressTask;
import app.platform.Platform;
import app.text2.TextHelper;
import archive.ArchiveFormats;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.codec.binary.Base64;

import task.ObjectTask;
import tasks.ResultTask2;
import tasks.VoidTask;
import util.Importer;
import util.Strings;

/**
 * DEFAULT_ENCODING, used by readText and writeText, is not declared in this class body, so it
 * reaches the class through Importer.
 */
public abstract class FileUtils implements Importer {

    public static final FileFilter HIDDEN_FILTER = new FileFilter() {
        @Override public boolean accept(File file) {
            // A leading dot counts as hidden even where the platform's own hidden flag is false.
            return file.isHidden() || file.getName().startsWith(".");
        }
    };

    public static final FileFilter VISIBLE_FILTER = new FileFilter() {
        @Override public boolean accept(File file) {
            return !HIDDEN_FILTER.accept(file);
        }
    };

    /**
     * Matches only a directory whose name is exactly "res_cache". A regular file with that name is
     * not matched.
     */
    public static final FileFilter RES_CACHE_FILTER = new FileFilter() {
        @Override public boolean accept(File file) {
            return file.isDirectory() && "res_cache".equals(file.getName());
        }
    };

    public static final FileFilter VISIBLE_NON_CACHE_FILTER = new FileFilter() {
        @Override public boolean accept(File file) {
            return VISIBLE_FILTER.accept(file) && !RES_CACHE_FILTER.accept(file);
        }
    };

    /**
     * Base for the filters made by createFilter. The anonymous subclass reads includeHidden every
     * time accept runs, so a later setIncludeHidden call changes that filter's result.
     */
    public static abstract class HiddenAwareFilter implements FileFilter {
        protected boolean includeHidden;
        public HiddenAwareFilter() {
            // Hidden entries are included by default only when running on Android.
            includeHidden = Platform.isAndroid();
        }
        public boolean getIncludeHidden() {
            return includeHidden;
        }
        public void setIncludeHidden(boolean includeHidden) {
            this.includeHidden = includeHidden;
        }
    }

    private static String[] archiveExtensions = new String[] {
        ".tar", ".iso", ".zip", ".zipx", ".7z", ".cab", ".lha", ".lzh", ".rar",
        ".xar", ".pkg", ".xip", ".tgz", ".tbz", ".txz"
    };
    private static String[] compressedExtensions = new String[] {
        ".gz", ".bz2", ".z", ".lzma", ".lz", ".xz", ".lz4", ".lzo", ".zst"
    };

    /**
     * Entry i corresponds to entry i of audioExtensions, for example "audio/mpeg" to ".mp3" and
     * "audio/mp4" to ".m4a".
     */
    public static final String[] audioMimeTypes = new String[] {
        "audio/mpeg","audio/wav","audio/ogg","audio/webm","audio/mp4","audio/aac","audio/flac"
    };

    public static final String[] audioExtensions = new String[] {
        ".mp3", ".wav", ".ogg", ".webm", ".m4a", ".aac", ".flac"
    };

    public static final String[] videoExtensions = new String[] {
        ".mpg", ".mpeg", ".mp4", ".avi", ".ogv"
    };

    /**
     * Resolves each segment under the previous result in turn, so (/a, {"b", "c"}) gives /a/b/c.
     * An empty array returns the file unchanged.
     */
    public static File appendPathSegments(File file, String[] segments) {
        for (String s : segments) {
            file = new File(file, s);
        }
        return file;
    }

    public static FileFilter createFilter(final String[] includes,
            final String[] excludes, final boolean includeFiles, final boolean includeDirs)
    {
        // The entry must first be a file with includeFiles set, or a directory with includeDirs
        // set. Hidden entries are dropped unless includeHidden is set. The include and exclude
        // suffix lists apply only to regular files, so a directory passes them whatever its name.
        // A null list skips that check. With includes {".txt"} and excludes {".bak.txt"}, "a.txt"
        // is accepted and "a.bak.txt" is rejected.
        return new HiddenAwareFilter() {
            @Override public boolean accept(File file) {
                return
                ((file.isFile() && includeFiles) ||
                (file.isDirectory() && includeDirs)) &&
                (includeHidden || !HIDDEN_FILTER.accept(file)) &&
                (!file.isFile() || (
                (includes == null || matchesAnySuffix(file.getName(), includes)) &&
                (excludes == null || !matchesAnySuffix(file.getName(), excludes))));
            }
        };
    }

    public static String readText(File file) {
        return readTextWithEncoding(file, DEFAULT_ENCODING);
    }

    public static String readTextWithEncoding(final File file, final String encoding) {
        return new ObjectTask() {
            @Override public Object call() {
                Reader reader = null;
                try {
                    // The buffer is sized from the byte length, and the reads fill at most
                    // that many chars. An empty file gives "" because no read is made.
                    // Lengths above Integer.MAX_VALUE do not survive the int cast. Any failure
                    // is logged and returns null.
                    final int length = (int)file.length();
                    char[] buf = new char[length];
                    reader = TextReaders.open(new RangeInputStream(file), encoding);
                    int count = 0;
                    int n;
                    // With a multi-byte encoding the file decodes to fewer chars than it has
                    // bytes. In that case count stays below length and the loop ends when read
                    // reports end of stream. The String is therefore built from count chars only:
                    // a UTF-8 "héllo" is 6 bytes and gives 5 chars.
                    while (count < length && (n = reader.read(buf, count, length - count)) > 0) {
                        count += n;
                    }
                    return new String(buf, 0, count);
                } catch (Exception e) {
                    FDLibrary.logThrowable(e);
                    return null;
                } finally {
                    StreamUtils.closeQuietly(reader);
                }
            }
        }.execute();
    }

    /**
     * Tries the suffixes in list order and removes the first one that matches the lowercased name,
     * but cuts the original name so its case is kept. "Words.XML.BZ2" becomes "Words". The three
     * compound suffixes come before the archive extensions, so ".idx.gz" is removed whole even if
     * the archive list also holds ".gz". If nothing matches, only the part from the last dot on is
     * removed.
     */
    public static String stripCompoundExtension(String name) {
        ArrayList<String> extensions = new ArrayList(64);
        extensions.add(".idx.gz");
        extensions.add(".dsl.dz");
        extensions.add(".xml.bz2");
        extensions.addAll(Arrays.asList(ArchiveFormats.getSupportedExtensions()));
        for (String str : extensions) {
            if (Strings.toLowerCase(name).endsWith(str)) {
                return name.substring(0, name.length() - str.length());
            }
        }
        return stripExtension(name);
    }

    public static File withoutExtension(File file) {
        return new File(file.getParent(), stripExtension(file.getName()));
    }

    public static String stripExtension(String filePath) {
        // The last dot is searched in the whole string, including any directory part. A string
        // with no dot comes back unchanged.
        final int index = filePath.lastIndexOf(".");
        return (index != -1) ? filePath.substring(0, index) : filePath;
    }

    /**
     * Tries "name (1).ext", "name (2).ext" and so on in the same parent until no entry of the same
     * kind exists. For "notes.txt" the first free name might be "notes (1).txt". A directory
     * "data" gives "data (1)". The original file itself is never returned, even if it does not
     * exist. Use uniqueIfExists for that.
     */
    public static File nextAvailableFile(File file) {
        final boolean dirMode = file.isDirectory();
        final File parentDir = file.getParentFile();
        final String baseName = stripExtension(file.getName());
        final String dotExt = getExtension(file.getName(), null);
        int nameCounter = 0;
        while (true) {
            file = new File(parentDir, baseName + " (" + (++nameCounter) + ")" + ((dotExt != null) ? dotExt : ""));
            // A directory only collides with directories and a file only with files, so "notes
            // (1).txt" can be returned while a directory of that name exists.
            if (dirMode ? !file.isDirectory() : !file.isFile()) {
                break;
            }
        }
        return file;
    }

    public static File uniqueIfExists(File file) {
        return file.exists() ? nextAvailableFile(file) : file;
    }

    /**
     * The new extension is appended exactly as given, so it needs its own dot: "photo.jpg" with
     * ".png" gives "photo.png".
     */
    public static File replaceExtension(File file, String newExtension) {
        return appendSuffix(
            new File(file.getParent(), stripExtension(file.getName())), newExtension);
    }

    public static String replaceExtensionPath(String path, String newExtension) {
        return replaceExtension(new File(path), newExtension).getAbsolutePath();
    }

    /**
     * The name is first passed through replaceNonAlphanumeric. Counted suffixes " (1)", " (2)" and
     * so on are then added until no directory of that name exists in parent. Only directories
     * count as taken.
     */
    public static String uniqueDirName(String parent, String orig) {
        String baseName = TextHelper.replaceNonAlphanumeric(orig, '_');
        String name = baseName;
        int num = 1;
        while (new File(parent, name).isDirectory()) {
            name = baseName + " (" + (num++) + ")";
        }
        return name;
    }

    /**
     * Like uniqueDirName, but the counter is joined with a hyphen before ext: "report.pdf", then
     * "report-1.pdf", then "report-2.pdf". Only existing regular files count as taken.
     */
    public static String uniqueFileName(String parent, String orig, String ext) {
        String baseName = TextHelper.replaceNonAlphanumeric(orig, '_');
        String name = baseName;
        int num = 1;
        while (new File(parent, name + ext).isFile()) {
            name = baseName + "-" + (num++);
        }
        return name + ext;
    }

    /**
     * The count compared with maxCount includes subdirectories, but only regular files are ever
     * picked for deletion. The directory is listed again after each deletion. With 5 files and
     * maxCount 3, the two oldest by modification time are removed. If only directories remain
     * above the limit, the method returns.
     */
    public static void trimOldestFiles(File dir, int maxCount) {
        File[] files;
        String[] names;
        // Continue deleting the oldest file until there are maxCount entries or fewer
        while ((names = dir.list()) != null && names.length > maxCount) {
            files = dir.listFiles();
            if (files == null) {
                return;
            }
            int oldestFileIndex = -1;
            final int len = files.length;
            long oldestModTime = Long.MAX_VALUE;
            for (int i = 0; i < len; i++) {
                final File iFile = files[i];
                if (iFile.isFile() && iFile.lastModified() < oldestModTime) {
                    oldestModTime = iFile.lastModified();
                    oldestFileIndex = i;
                }
            }
            // No regular file is left to remove, so stop rather than loop forever on an unchanged
            // count.
            if (oldestFileIndex == -1) {
                return;
            }
            final File oldestFile = files[oldestFileIndex];
            // If a plain delete fails, one attempt is made with deleteRecursively and the trimming
            // ends there, so the directory may still exceed maxCount.
            if (!oldestFile.delete()) {
                deleteRecursively(oldestFile);
                return;
            }
        }
    }

    /**
     * Throws IllegalArgumentException unless relPath resolves to a location inside parent.
     */
    public static void checkInside(File parent, String relPath) {
        boolean inside;
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison. Parent /data
            // with "../etc" resolves to /etc and throws.
            final String childPath = new File(parent, relPath).getCanonicalPath();
            final String parentPath = parent.getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling such as /database
            // does not pass as inside /data. A parent whose canonical path already ends with the
            // separator, like the root "/", is used as is. A path equal to parent counts as
            // inside.
            inside = childPath.equals(parentPath) || childPath.startsWith(
                parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator);
        } catch(Exception e) {
            FDLibrary.logThrowable(e);
            inside = false;
        }
        if (!inside) {
            throw new IllegalArgumentException(relPath);
        }
    }

    public static void writeText(String str, File file) {
        writeTextWithEncoding(str, file, DEFAULT_ENCODING);
    }

    /**
     * Parent directories are created first. The whole string is written and flushed. Any failure
     * is logged and not thrown to the caller, so a failed write can only be seen by checking the
     * file afterwards.
     */
    public static void writeTextWithEncoding(final String str,
        final File file, final String encoding)
    {
        new VoidTask() {
            @Override public void run() {
                CountingWriter writer = null;
                try {
                    createParentDirs(file);
                    writer = new CountingWriter(new OutputStreamWriter(new FileWriteStream(file), encoding));
                    writer.write(str, 0, str.length());
                    writer.flush();
                } catch (Exception e) {
                    FDLibrary.logThrowable(e);
                } finally {
                    StreamUtils.closeQuietly(writer);
                }
            }
        }.execute();
    }

    /**
     * Pure string concatenation on the name with no dot added: "a.txt" with ".bak" gives
     * "a.txt.bak".
     */
    public static File appendSuffix(File file, String suffix) {
        return new File(file.getParent(), file.getName() + suffix);
    }

    public static void copyFile(final File source, final File target) {
        new VoidTask() {
            @Override public void run() throws IOException {
                createParentDirs(target);
                StreamUtils.copyTo(source, new FileWriteStream(target));
            }
        }.execute();
    }

    /**
     * Copies source into targetDir under its own name, going down through directories. The
     * modification time is copied for each file and directory. Progress advances by each file's
     * byte length, and directories add nothing.
     */
    public static void copyWithProgress(final File source, final File targetDir, final ProgressTask progress) {
        new VoidTask() {
            @Override public void run() {
                // Cancellation is checked once per entry, so a cancel stops the walk before the
                // next file. Anything already copied stays in place.
                if (progress != null && progress.isCancelled()) {
                    return;
                }
                final File target = new File(targetDir, source.getName());
                if (source.isFile()) {
                    copyFile(source, target);
                    target.setLastModified(source.lastModified());
                    if (progress != null) {
                        progress.advance(source.length());
                    }
                } else {
                    mkdirs(target);
                    target.setLastModified(source.lastModified());
                    final File[] files = source.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            copyWithProgress(file, target, progress);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Requires an existing source directory and a non-null target, otherwise it throws. The
     * contents of source are copied into target, with target itself created as needed. Unlike
     * copyWithProgress, modification times are not carried over.
     */
    public static void copyDirectory2(final File source, final File target) {
        new VoidTask() {
            @Override public void run() {
                if (source == null || !source.isDirectory() || target == null) {
                    throw new IllegalArgumentException("copyDirectory(source,target)");
                }
                mkdirs(target);
                final File[] uncopied = source.listFiles();
                if (uncopied != null) {
                    for (File f : uncopied) {
                        final File file = new File(target, f.getName());
                        if (f.isFile()) {
                            copyFile(f, file);
                        } else {
                            copyDirectory2(f, file);
                        }
                    }
                }
            }
        }.execute();
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a directory that is not empty.
        // Each failure is logged and the walk carries on with the remaining entries.
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
            if (!file.delete()) {
                FDLibrary.logError(new IOException("Can't delete directory: " + file.getAbsolutePath()));
            }
        } else if (file.isFile() && !file.delete()) {
            FDLibrary.logError(new IOException("Can't delete file: " + file.getAbsolutePath()));
        }
    }

    /**
     * Returns a base64 data URI typed by the file's extension for the image types listed. An
     * unknown extension or a read failure falls through to a plain-text URI holding only the file
     * name, not encoded, so "notes.md" gives "data:text/plain,notes.md".
     */
    public static String toDataUri(File file) {
        try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            StreamUtils.copyTo(file, os);
            // The standard alphabet is used, with "=" padding and no line breaks. The whole file is
            // read into memory before the extension is checked.
            final String base64 = new String(Base64.encodeBase64(os.toByteArray()), "US-ASCII");
            final String lower  = Strings.toLowerCase(file.getName());
            if (lower.endsWith(".png")) {
                return "data:image/png;base64," + base64;
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                return "data:image/jpeg;base64," + base64;
            } else if (lower.endsWith(".gif")) {
                return "data:image/gif;base64," + base64;
            } else if (lower.endsWith(".tif") || lower.endsWith(".tiff")) {
                return "data:image/tiff;base64," + base64;
            } else if (lower.endsWith(".bmp")) {
                return "data:image/x-ms-bmp;base64," + base64;
            } else if (lower.endsWith(".webp")) {
                return "data:image/webp;base64," + base64;
            } else if (lower.endsWith(".pcx") || lower.endsWith(".dcx")) {
                return "data:image/x-pcx;base64," + base64;
            } else if (lower.endsWith(".svg")) {
                return "data:image/svg+xml;base64," + base64;
            }
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
        }
        return "data:text/plain," + file.getName(); // fall back
    }

    /**
     * Returns true if any element of the {@code suffixes} list, in lower case,
     * is a suffix of the lowercase name of {@code obj}. For a {@link File} the
     * file name is used, otherwise the string returned by {@code obj.toString()}.
     * <p>
     * If {@code obj} is {@code null}, this method returns {@code false}.
     */
    public static boolean matchesAnySuffix(Object obj, String[] suffixes) {
        if (obj == null) {
            return false;
        }
        String name;
        if (obj instanceof File) {
            name = ((File)obj).getName();
        } else {
            name = null;
        }
        if (name == null) {
            name = obj.toString();
        }
        name = Strings.toLowerCase(name);
        // An empty suffixes array never matches, so the result is false.
        for (String suffix : suffixes) {
            if (name.endsWith(Strings.toLowerCase(suffix))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits s at / and \ and joins the non-empty parts, putting sep before each part.
     */
    public static String replaceSeparators(String s, String sep) {
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        StringBuilder curr = new StringBuilder(s.length());
        for (int i = 0; i < chars.length; i++) {
            boolean isSlash = chars[i] == '/' || chars[i] == '\\';
            if (!isSlash) {
                curr.append(chars[i]);
            }
            // The last character also flushes the current part, so the final segment is written
            // even without a trailing slash.
            if ((isSlash || i == chars.length - 1) && curr.length() != 0) {
                sb.append(sep);
                sb.append(curr);
                curr.delete(0, curr.length());
            }
        }
        return sb.toString();
    }

    /**
     * Returns the extension of the given path or defaultExt if extension cannot be found.
     */
    public static String getExtension(String path, String defaultExt) {
        // The result keeps the dot, and only the part after the last dot is taken: "a.tar.gz"
        // gives ".gz".
        final int lastDot = path.lastIndexOf(".");
        return (lastDot != -1) ? path.substring(lastDot) : defaultExt;
    }

    public static String toUrl(File file) {
        try {
            return file.toURI().toURL().toString();
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
            return "file://" + replaceSeparators(
                file.getAbsolutePath(), "/").replaceAll(" ", "%20");
        }
    }

    /**
     * Loads the whole file into memory. Returns null on any failure, so callers must check for
     * null.
     */
    public static byte[] readBytes(File file) {
        FileInputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            is = new FileInputStream(file);
            os = new ByteArrayOutputStream();
            StreamUtils.copyStream(is, os);
            return os.toByteArray();
        } catch (Exception e) {
            FDLibrary.logThrowable(e);
            return null;
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(os);
        }
    }

    /**
     * Builds "parentName/name" using the platform separator, or just the name at the top of a
     * path. The flag does not drop the parent. When false, it strips the extension from the joined
     * string instead.
     */
    public static String relativePath(File file, boolean includeParent) {
        final File parentFile = file.getParentFile();
        String path;
        if (parentFile == null) {
            path = file.getName();
        } else {
            path = parentFile.getName() + File.separator + file.getName();
        }
        return includeParent ? path : stripExtension(path);
    }

    public static String[] relativePaths(final File[] files, boolean includeParents) {
        final int len = files.length;
        String[] paths = new String[len];
        for (int i = 0; i < len; i++) {
            paths[i] = relativePath(files[i], includeParents);
        }
        return paths;
    }

    /**
     * On Windows this adds the extended-length prefix \\?\, which lifts the usual path length
     * limit. Other platforms get the path unchanged.
     */
    public static String toLongPath(String path) {
        return Platform.isWindows() ? ("\\\\?\\" + path) : path;
    }

    /**
     * Walks up from root until it reaches file, putting each name passed in front. With file /a
     * and root /a/b/c the result is "/b/c". Equal arguments give "/". Returns null if file is not
     * an ancestor of root. File.equals compares paths as written, so mixing relative and absolute
     * paths gives null.
     */
    public static String relativePathBetween(File file, File root) {
        StringBuilder sb = new StringBuilder();
        while (!file.equals(root)) {
            sb.insert(0, "/" + root.getName());
            root = root.getParentFile();
            if (root == null) {
                return null;
            }
        }
        final String relPath = sb.toString();
        return relPath.startsWith("/") ? relPath : ("/" + relPath);
    }

    public static long sizeOf(final File target) {
        return new ResultTask2() {
            @Override
            public Object call() {
                // A missing target counts as 0. A directory is the sum of its files, reached by
                // calling sizeOf on each child.
                long size = 0;
                if (target.exists()) {
                    if (target.isFile()) {
                        size = target.length();
                    } else if (target.isDirectory()) {
                        final File[] files = target.listFiles();
                        if (files != null) {
                            for (final File child : files) {
                                size += sizeOf(child);
                            }
                        }
                    }
                }
                return size;
            }
        }.execute();
    }

    /**
     * Returns -1 when sizeOf throws, so callers can tell that from an empty or missing target,
     * which gives 0.
     */
    public static long safeSizeOf(File file) {
        long size = -1;
        try {
            size = FileUtils.sizeOf(file);
        } catch(Exception ex) {
            FDLibrary.logThrowable(ex);
        }
        return size;
    }

    public static File newRandomFile(final File parent, String name) {
        File newFile;
        // Each try randomizes the previous result rather than the original name. Retrying stops
        // once no regular file has that name.
        do {
            name = Strings.randomize(name);
            newFile = new File(parent, name);
        } while (newFile.isFile());
        return newFile;
    }

    public static String cacheBustingUrl(final File inputFile) {
        // A new random number on each call makes repeated URLs for the same file differ, so a
        // cached copy is not reused.
        return FileUtils.toUrl(inputFile) + "?cacheId=" + Math.abs(FDLibrary.getRandom().nextInt());
    }

    public static boolean isAudioFile(String path) {
        return matchesAnySuffix(path, audioExtensions);
    }

    /**
     * Walks up from child through existing paths only, so a child that does not exist gives false.
     * A child equal to parent gives true.
     */
    public static boolean isAncestor(File parent, File child) {
        while (child != null && child.exists()) {
            if (child.equals(parent)) {
                return true;
            }
            child = child.getParentFile();
        }
        return false;
    }

    public static boolean isVideoFile(String fileName) {
        return matchesAnySuffix(fileName, videoExtensions);
    }

    /**
     * Lists the files under parent, depth first with entries sorted by name
     * ignoring case, keeping only files accepted by filter (all if null).
     */
    public static File[] listFilesRecursive(File parent, final FileFilter filter) {
        final ArrayList<File> files = new ArrayList(32);
        if (parent == null || !parent.exists()) {
            return files.toArray(new File[0]);
        }
        if (parent.isDirectory()) {
            final File[] children = parent.listFiles();
            if (children != null) {
                Arrays.sort(children, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                for (File child : children) {
                    Collections.addAll(files, listFilesRecursive(child, filter));
                }
            }
        } else if (parent.isFile()) {
            if (filter == null || filter.accept(parent)) {
                files.add(parent);
            }
        }
        return files.toArray(new File[0]);
    }

    public static void createParentDirs(File file) {
        mkdirs(file.getParentFile());
    }

    public static void mkdirs(final File dir) {
        new VoidTask() {
            @Override public void run() throws IOException {
                // An existing directory is accepted as is. The exception is thrown only when
                // nothing is there afterwards and mkdirs failed.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Can't create directories: " + dir.getAbsolutePath());
                }
            }
        }.execute();
    }

    /**
     * Copy-then-delete move with the same walk and progress as copyWithProgress, but without a
     * cancellation check. Each source entry is deleted only after its copy and, for directories,
     * after all children have been moved. A failed copy that does not throw still leads to the
     * source being deleted.
     */
    public static void moveFile(final File source, final File targetDir, final ProgressTask progress) {
        new VoidTask() {
            @Override public void run() {
                final File target = new File(targetDir, source.getName());
                if (source.isFile()) {
                    copyFile(source, target);
                    target.setLastModified(source.lastModified());
                    if (progress != null) {
                        progress.advance(source.length());
                    }
                } else {
                    mkdirs(target);
                    target.setLastModified(source.lastModified());
                    final File[] files = source.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            moveFile(file, target, progress);
                        }
                    }
                }
                deleteRecursively(source);
            }
        }.execute();
    }

    /* the names other files call these by */
    public static String readString(File file) { return readText(file); }
    public static void writeString(String str, File file) { writeText(str, file); }
    public static void delete(File file) { deleteRecursively(file); }
    public static File toFile(String path) { return new File(path); }
    public static boolean hasExtension(File file, String[] suffixes) { return matchesAnySuffix(file, suffixes); }
    public static File appendExtension(File file, String suffix) { return appendSuffix(file, suffix); }
    public static File withExtension(File file, String newExtension) { return replaceExtension(file, newExtension); }
    /**
     * Overload of replaceExtension taking a path string. It returns the absolute path of the
     * result, so a relative input comes back resolved against the working directory.
     */
    public static String replaceExtension(String path, String newExtension) { return replaceExtensionPath(path, newExtension); }
    public static File removeExtension(File file) { return withoutExtension(file); }
    public static String getBaseName(String filePath) { return stripExtension(filePath); }
    public static void trimDirectory(File dir, int maxCount) { trimOldestFiles(dir, maxCount); }
    /**
     * includeParent is passed through to relativePath, where false strips the extension rather
     * than the parent.
     */
    public static String displayName(File file, boolean includeParent) { return relativePath(file, includeParent); }
    public static String[] getNames(File[] files, boolean includeParents) { return relativePaths(files, includeParents); }
}
