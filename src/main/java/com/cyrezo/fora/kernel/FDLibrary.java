/*
 * Static helpers for error reporting, logging, formatting sizes and times, random identifiers,
 * bundled resources and a root directory. Errors pass through unwrap, which strips
 * ThrowableWrapper layers, and through findInterruption, which looks for the core
 * InterruptedException among the causes. buildErrorMessage turns an interruption into its own
 * message or the cancelled text, while recordThrowable skips interruptions and stores the rest in
 * the bounded errors map. isIOS is fixed once when the class loads and chooses between native
 * asset paths and class-path resources.
 */
package com.cyrezo.fora.kernel;

import app.ui.DictionaryScreen;

import app.files2.FileUtils;
import app.files2.RangeInputStream;

import app.disk.SerialWorker;

import common.Named;

import util.Importer;
import util.Strings;

import com.cyrezo.fora.core.MessageException;
import com.cyrezo.fora.core.ThrowableWrapper;

import app.text2.TextHelper;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

import org.tukaani.xz.MemoryLimitException;

public abstract class FDLibrary implements Named, Importer
{
	public static final SerialWorker worker = new SerialWorker("DelayedExecWorker");

	public static final boolean isIOS;
	public static final boolean isCatalyst;

	// the native platform checks may be unavailable; default to false then
	static
	{
		// Catching Throwable also covers an UnsatisfiedLinkError from a native library that is not
		// loaded, so class initialization does not fail.
		boolean ios = false;
		try {
			ios = oniOS();
		} catch (Throwable e) {}
		isIOS = ios;
		boolean catalyst = false;
		try {
			catalyst = onCatalyst();
		} catch (Throwable e) {}
		isCatalyst = catalyst;
	}

	public static native boolean oniOS();
	public static native boolean onCatalyst();
	private static native String getAssetPath(String resourceName);

	public static void setRootDir(final File rootDir)
	{
		FDLibrary.rootDir = rootDir;
	}

	/**
	 * An interruption anywhere in the cause chain returns early, and summary and details are then
	 * dropped. Otherwise the unwrapped throwable's name and localized message are placed between
	 * summary above and details below. Example: summary "Import failed", an IOException saying
	 * "disk full" and null details give "Import failed\nIOException: disk full".
	 */
	public static String buildErrorMessage(final String summary,
										   final Throwable t,
										   final String details)
	{
		String ret = "";
		Throwable throwable = unwrap(t);

		Throwable interrupted = findInterruption(throwable);
		if (interrupted != null) {
			if (interrupted instanceof MessageException)
				return interrupted.getMessage();
			else
				return DictionaryScreen.getInstance().getString("cancelled");
		} else {
			String name;
			String message;

			// Both memory errors share one readable name in place of the class name; the message,
			// if there is one, still follows it.
			if (throwable instanceof OutOfMemoryError || throwable instanceof MemoryLimitException) {
				name = "Insufficient Memory";
			} else {
				name = throwable.getClass().getSimpleName();
			}

			message = throwable.getLocalizedMessage();

			if (TextHelper.allNotEmpty(message)) {
				ret = name + ": " + message;
			} else {
				ret = name;
			}
		}

		if (summary != null) ret = summary + "\n" + ret;

		if (details != null) ret = ret + "\n" + details;

		return ret;
	}

	public static String describeError(final Throwable throwable)
	{
		return buildErrorMessage(null, throwable, null);
	}

	public static void printOut(Object... args)
	{
		logTo(System.out, args);
	}

	public static void printErr(Object... args)
	{
		logTo(System.err, args);
	}

	/**
	 * All arguments share one timestamp and get one line each. A Throwable first goes through
	 * logThrowable, whose stack trace goes to standard error whichever stream was chosen; an
	 * interruption is neither recorded nor traced.
	 */
	private static void logTo(final PrintStream stream, final Object... args)
	{
		if (args == null || args.length == 0) {
			// print an empty line
			stream.println();
			return;
		}

		final String timestamp = timestamp();
		for (final Object arg : args)
		{
			if (arg instanceof Throwable) logThrowable((Throwable)arg);
			stream.println(timestamp + ": " + arg);
		}
	}

	/**
	 * Records a throwable and prints its stack trace.
	 */
	public static void logThrowable(final Throwable throwable)
	{
		recordThrowable(throwable, true);
	}

	/* the names other files call logThrowable, printErr and randomLong by */
	public static void logException(final Throwable throwable) { logThrowable(throwable); }
	public static void logError(final Throwable throwable) { logThrowable(throwable); }
	public static void log(final Object... args) { printErr(args); }
	public static long newId() { return randomLong(); }

	/**
	 * The stack trace as printStackTrace prints it.
	 */
	public static String getStackTrace(final Throwable throwable)
	{
		final StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static void runGc()
	{
		Runtime.getRuntime().gc();
	}

	/**
	 * Returns the first non-wrapper in the cause chain. A null input, or a wrapper without a
	 * cause, yields null.
	 */
	public static Throwable unwrap(final Throwable t0)
	{
		Throwable t = t0;
		while (t instanceof ThrowableWrapper) t = t.getCause();
		return t;
	}

	/**
	 * Formats a time in milliseconds since epoch to the time of day.
	 */
	public static String formatTime(long time)
	{
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return DateFormat.getTimeInstance().format(c.getTime());
	}

	/**
	 * Formats the time between two millisecond timestamps to a string like "3 hours, 32 minutes, 4 seconds".
	 */
	public static String formatDuration(long start, long end)
	{
		// Integer division keeps whole seconds only, so spans under one second give the
		// duration_zero text. Example: 12724000 ms is 12724 s, which splits into 3 hours, 32
		// minutes and 4 seconds. Zero units are skipped, so 3600 s gives just the one hour part.
		long seconds = (end - start) / 1000;
		if (seconds == 0) {
			return DictionaryScreen.getInstance().getString("duration_zero");
		}

		StringBuilder builder = new StringBuilder();
		final long hours = seconds / 3600;
		if (hours != 0) {
			builder.append(hours);
			builder.append(" ");
			builder.append(hours != 1 ?
					DictionaryScreen.getInstance().getString("duration_hours") :
					DictionaryScreen.getInstance().getString("duration_hour"));
			seconds = seconds % 3600;
		}
		final long minutes = seconds / 60;
		if (minutes != 0) {
			if (builder.length() != 0) builder.append(", ");
			builder.append(minutes);
			builder.append(" ");
			builder.append(minutes != 1 ?
					DictionaryScreen.getInstance().getString("duration_minutes") :
					DictionaryScreen.getInstance().getString("duration_minute"));
			seconds = seconds % 60;
		}
		if (seconds != 0) {
			if (builder.length() != 0) builder.append(", ");
			builder.append(seconds);
			builder.append(" ");
			builder.append(seconds != 1 ?
					DictionaryScreen.getInstance().getString("duration_seconds") :
					DictionaryScreen.getInstance().getString("duration_second"));
		}
		return builder.toString();
	}

	/**
	 * Formats a byte size to a string in GB.
	 */
	public static String formatGigabytes(final long size)
	{
		// Uses binary units and at most two decimals, with trailing zeros dropped: 1610612736
		// bytes gives "1.5 GB".
		final DecimalFormat df = new DecimalFormat("#.## GB");
		return df.format(size / 1024.0 / 1024.0 / 1024.0);
	}

	/**
	 * Formats a byte size to a string in KB.
	 */
	public static String formatKilobytes(final long size)
	{
		final DecimalFormat df = new DecimalFormat("#.## KB");
		return df.format(size / 1024.0);
	}

	/**
	 * Formats a byte size to a string in MB.
	 */
	public static String formatMegabytes(final long size)
	{
		final DecimalFormat df = new DecimalFormat("#.## MB");
		return df.format(size / 1024.0 / 1024.0);
	}

	/**
	 * Searches the throwable and its causes for an interruption. Can search up to 16 levels.
	 */
	public static Throwable findInterruption(final Throwable t0)
	{
		// Checks the throwable itself and at most 15 causes below it, which also bounds a chain
		// that loops. It matches this package's InterruptedException and its subclass
		// MessageException, not java.lang.InterruptedException.
		Throwable t = t0;
		for (int i = 0; i < 16 && t != null; i++, t = t.getCause())
		{
			if (t instanceof com.cyrezo.fora.core.InterruptedException) return t;
		}
		return null;
	}

	/**
	 * Formats progress out of total as a percentage.
	 */
	public static String percentage(final long progress, final long total)
	{
		// A total of zero or less counts as 1, which avoids dividing by zero, and nothing caps the
		// result: 2 of 3 gives "67%", and 5 of 0 gives "500%".
		final long p = Math.round(progress * 100.0 / Math.max(1.0, total));
		return "" + p + "%";
	}

	public static Random getRandom()
	{
		return random;
	}

	/**
	 * @param resourceName 'resources' relative name
	 */
	public static InputStream openResource(final String resourceName)
	{
		// On iOS the raw name goes to the native lookup and that file is read. Elsewhere the
		// prefixed name is loaded from the system class path, which yields null when the resource
		// is absent.
		if (isIOS) return new RangeInputStream(new File(getAssetPath(resourceName)));
		else return ClassLoader.getSystemResourceAsStream(resourceName(resourceName));
	}

	public static String resourceName(final String resourceName)
	{
		if (isIOS) {
			// iOS keeps only the last path segment, so "fonts/a.ttf" becomes "a.ttf"; other
			// platforms turn it into "resources/fonts/a.ttf".
			final String[] segments = FileUtils.replaceSeparators(resourceName, "/").split("/");
			return segments[segments.length - 1];
		} else {
			return "resources/" + resourceName;
		}
	}

	/**
	 * Formats a byte size to a string.
	 */
	public static String formatSize(final long s)
	{
		// Only the magnitude picks the unit. So -2048 gives "-2 KB" and 512 gives "512 B", while
		// 1048575 sits just under the MB threshold and rounds to "1024 KB".
		final boolean negative = s < 0;
		final long size = negative? -s : s;
		final String sign = negative? "-" : "";

		if (size >= 1073741824L) {
			return sign + formatGigabytes(size);
		} else if (size >= 1048576L) {
			return sign + formatMegabytes(size);
		} else if (size >= 1024L) {
			return sign + formatKilobytes(size);
		} else {
			return sign + size + " B";
		}
	}

	public static File getRootDir()
	{
		return rootDir;
	}

	public static File getFileInRootDir(final String fileName)
	{
		return getFileInRootDir(fileName, false);
	}

	public static File getFileInRootDir(final String fileName, final boolean unique)
	{
		// When unique is set, a further subdirectory named by uuid() is added, and
		// FileUtils.mkdirs runs on the full path before it is returned. While rootDir is null,
		// java.io.File treats the path as relative to the working directory.
		File ret = new File(getRootDir(), fileName);
		if (unique) {
			ret = new File(ret, uuid());
		}
		FileUtils.mkdirs(ret);
		return ret;
	}

	/**
	 * Get the current timestamp.
	 *
	 * @return A String of the current time.
	 */
	public static String timestamp()
	{
		// Date.toString gives fixed English text, so its first 19 characters hold the weekday,
		// month, day and time of day, and the time zone and year are dropped.
		return Calendar.getInstance(Locale.getDefault()).getTime().toString().
				substring(0, 19);
	}

	/**
	 * Formats a time in milliseconds since epoch to the date and time.
	 */
	public static String formatDateTime(final long time)
	{
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return DateFormat.getDateTimeInstance().format(c.getTime());
	}

	/**
	 * Formats a time in milliseconds since epoch to the date.
	 */
	public static String formatDate(final long time)
	{
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return DateFormat.getDateInstance().format(c.getTime());
	}

	/**
	 * Returns the start of the day for dateTime.
	 */
	public static long startOfDay(final long dateTime)
	{
		// Zeroing the time fields gives midnight of the same day in the default time zone.
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dateTime);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Records a throwable without printing its stack trace.
	 */
	public static void recordSilently(final Throwable throwable)
	{
		recordThrowable(throwable, false);
	}

	public static void recordThrowable(final Throwable throwable0, final boolean logThrowable)
	{
		// Interruptions are never stored or printed. If an equal throwable is already stored, the
		// method returns before printing, so a repeated throwable is traced at most once while it
		// stays in the map.
		final Throwable throwable = unwrap(throwable0);
		if (findInterruption(throwable) != null) return;
		synchronized (errors) {
			if (errors.containsValue(throwable)) return;
			// Once the map holds 1000 entries, the entry with the smallest key is removed first,
			// which keeps the map bounded.
			if (errors.size() >= 1000) errors.remove(errors.firstKey());
			long key = System.currentTimeMillis();
			while (errors.containsKey(key)) key++;
			errors.put(key, throwable);
		}
		if (logThrowable) throwable.printStackTrace();
	}

	/**
	 * Creates a string of random alphabetic characters.
	 */
	public static String randomString()
	{
		// Each of the 16 draws falls in 0..51; 0..25 maps to 'A'..'Z' and 26..51 to 'a'..'z', so
		// 29 gives 'd'.
		final int LENGTH = 16;
		final StringBuilder builder = new StringBuilder(LENGTH);
		for (int i=0; i<LENGTH; i++)
		{
			final int n = random.nextInt(52);
			final char c = (char)(n < 26? 'A' + n : 'a' + (n - 26));
			builder.append(c);
		}
		return builder.toString();
	}

	/**
	 * Creates a short random identifier.
	 */
	public static String shortId()
	{
		final String uuid = uuid();
		return uuid.substring(0, 8);
	}

	/**
	 * Returns a random long.
	 */
	public static long randomLong()
	{
		return random.nextLong();
	}

	public static String uuid()
	{
		return Strings.hash(String.valueOf(randomLong()));
	}

	/**
	 * A raw map from millisecond key to throwable, kept sorted so that firstKey is the smallest.
	 * recordThrowable locks on the map for every change.
	 */
	public static final TreeMap errors = new TreeMap();

	private static final Random random = new Random();
	private static File rootDir = null;
}
