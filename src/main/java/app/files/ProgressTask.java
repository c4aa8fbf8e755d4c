package app.files;

import app.ui.DictionaryScreen;

import app.files2.FileUtils;

import util.Importer;

import com.cyrezo.fora.core.InterruptedException;
import com.cyrezo.fora.kernel.FDLibrary;

import java.io.File;
import java.io.FileFilter;

/**
 * A task that reports its progress as 0-100 and estimates its
 * remaining time from the progress made so far.
 */
public class ProgressTask implements FileFilter, Runnable, Importer {

    private boolean enabled;
    private Throwable error;
    private Object result;
    private long     total;
    private long startTime;
    private long      size;
    private boolean cancelled;
    private long      nextCheck;
    private long lastReport;
    private long       progress;
    private FileFilter fileFilter;
    private boolean     reportsEnabled;
    private final Object lock = new Object();

    /**
     * @param current the current progress
     * @param max the max progress
     * @return a percentage, based on current progress, specified by {@code current} and {@code max}.
     */
    public static int percent(long current, long max) {
        // Integer percent, with max clamped to at least 1 so a zero or negative max does not
        // divide by zero. For example, percent(250, 1000) = 25.
        return (int) (100L * current / Math.max(1, max));
    }

    public ProgressTask() {
        // Without an argument, the size is a random long.
        this(FDLibrary.randomLong());
    }

    /**
     * Calls {@link #onProgress(long, long)} with the current progress and total,
     * if a total has been set.
     */
    public void reportCurrent() {
        // -1 means no total has been set yet.
        if (total != -1L) {
            onProgress(progress, total);
        }
    }

    /** @return The flag indicating if this task is enabled */
    public boolean isEnabled() {
        return enabled;
    }

    public ProgressTask(long size) {
        this.cancelled = false;
        this.result    = null;
        this.error     = null;
        this.progress  = 0L;
        this.total     = -1L;
        this.lastReport = 0L;
        this.fileFilter = null;
        this.reportsEnabled = false;
        this.enabled = true;
        this.size    = size;
        resetTimer();
        setReportsEnabled(true);
    }

    /**
     * Overrides {@link FileFilter#accept(File)}
     * @param f the file to test
     * @return the test outcome
     */
    @Override
    public boolean accept(File f) {
        return fileFilter == null || fileFilter.accept(f);
    }

    /**
     * Checks the flag indicating the task has been cancelled and if the
     * cancel flag is set throws a special exception.
     */
    public void throwIfCancelled() {
        try {
            if (isCancelled()) {
                // The cancellation exception is thrown through sneakyThrow so it can leave a
                // method without a throws clause; anything thrown here is rethrown unchanged.
                throw new InterruptedException(this);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * @return {@code true} if the task has been cancelled
     */
    public boolean isCancelled() {
        // Only the cancelled flag is guarded by the lock, since cancel can come from another
        // thread through run(). The other fields are not synchronized.
        synchronized (lock) {
            return cancelled;
        }
    }

    /** @return an error, if any, otherwise {@code null}.
     */
    public Throwable getError() {
        return error;
    }

    /**
     * @return the cancellation message if the task was cancelled, otherwise a message for the error.
     */
    public String getErrorMessage() {
        if (isCancelled()) {
            return DictionaryScreen.getInstance().getString("cancelled");
        }
        return FDLibrary.describeError(error);
    }

    /** @return the size passed at construction. */
    public long getSize() {
        return size;
    }

    /**
     * Estimates the amount of time remaining to complete the task.
     *
     * @param progress current progress
     * @param max maximum
     * @return a value which is supposed to represent the estimated
     * amount of remaining time in milliseconds, as extrapolated from the
     * amount of completed work and the time taken to do it; -1 if {@code max} is -1.
     */
    public long estimateRemaining(long progress, long max) {
        if (max == -1L) {
            return max;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        int percent = percent(progress, max);
        // For example, 30000 ms elapsed at 25% gives 30000 / 25 * 75 = 90000 ms. At 0% the divisor
        // clamps to 1, giving elapsed * 100.
        return (elapsed / Math.max(1, percent)) * (100 - percent);
    }

    /** @return the task result object, can be {@code null} indicating
     * no result has been set (yet).
     */
    public Object getResult() {
        return result;
    }

    /**
     * Called when a result or an error is set.
     *
     * @param successful {@code true} if the task was succesfully completed.
     */
    public void onChanged(boolean successful) {
    }

    /**
     * Reports the progress of the task, at most once a second unless the total is reached.
     *
     * @param progress current progress
     */
    public void reportProgress(long progress) {
        if (total != -1L) {
            // Reports are throttled to once per second, but reaching the total always reports.
            // lastReport starts at 0, so the first call reports.
            if ((System.currentTimeMillis() - lastReport >= 1000L) || (progress == total)) {
                onProgress(progress, total);
                // The timestamp is taken after the callback, so time spent in onProgress counts
                // toward the next interval.
                lastReport = System.currentTimeMillis();
            }
        }
    }

    /**
     * Advances the amount of progress made and reports the progress.
     * @param advance increment value
     */
    public void advance(long advance) {
        // Progress is not clamped, so it can pass the total.
        progress += advance;
        reportProgress(progress);
    }

    /**
     * By default , does nothing. Can be overridden as desired.
     * @param progress current progress
     * @param max maximum progress
     */
    public void onProgress(long progress, long max) {
    }

    /**
     * By default, does nothing. Can be overridden as desired.
     * @param message parameter for the onMessage call
     */
    public void onMessage(String message) {
    }

    /**
     * By default, does nothing. Can be overridden as desired.
     */
    public void onStart() {
    }

    /**
     * Restarts the timers used for the estimate and the alive checks.
     */
    public void resetTimer() {
        // nextCheck starts 900 ms after the start and shouldReport waits 1600 ms past it, so the
        // first true comes at about 2500 ms.
        nextCheck = (startTime = System.currentTimeMillis()) + 900L;
    }

    /**
     * Resets the progress counters.
     */
    public void reset() {
        progress = 0L;
        total = -1L;
        lastReport = -1L;
    }

    /** Cancels the task. */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
        }
    }

    @Override
    public void run() {
        // Running the task cancels it, so it can be passed anywhere a cancel action is expected as
        // a Runnable.
        cancel();
    }

    /**
     * Sets the flag indicating the level of enablement of the task.
     * @param enabled controls the enabled state of the task
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets a non-recoverable error to halt completion of the task.
     *
     * @param error the error to set
     */
    public void fail(Throwable error) {
        // Failing does not set cancelled; getErrorMessage still prefers the cancellation text if
        // both apply.
        this.error = error;
        FDLibrary.logThrowable(error);
        onChanged(false);
    }

    /**
     * Sets the file filter.
     *
     * @param fileFilter the file filter to use to include files
     */
    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * Sets the task result.
     *
     * @param result the result to set
     */
    public void setResult(Object result) {
        this.result = result;
        onChanged(true);
    }

    /** Sets the flag indicating if this task can report progress. */
    public void setReportsEnabled(boolean reportsEnabled) {
        this.reportsEnabled = reportsEnabled;
    }

    /**
     * Sets the total size of a task.
     *
     * @param total the max progress value that corresponds to a 100%-completed task
     */
    public void setTotal(long total) {
        reset();
        // reset() clears progress first. The total is at least 1, so a size of 0 or -1 still gives
        // a usable total; for example, setTotal(-5) sets 1.
        this.total = Math.max(1L, total);
    }

    /**
     * Sets the total size to the size of a file.
     *
     * @param file the file whose size is used to set the total size parameter
     */
    public void setTotalFromFile(File file) {
        setTotal(FileUtils.safeSizeOf(file));
    }

    /**
     * @return {@code true} if an indication is needed that the task is alive, otherwise {@code false}
     */
    public boolean shouldReport() {
        if (!reportsEnabled || (System.currentTimeMillis() - nextCheck < 1600L)) {
            return false;
        }
        // The check restarts from now, so the next true comes at least 1600 ms later.
        nextCheck = System.currentTimeMillis();
        return true;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased; T is inferred as an unchecked type at the call site,
        // so a checked throwable passes the compiler.
        throw (T) thrown;
    }

    /* the names other files call these by */
    public void setMessage(String message) { onMessage(message); }
    public void setProgress(long progress, long max) { onProgress(progress, max); }
    public void refresh() { reportCurrent(); }
    public void show() { reportCurrent(); }
    public void start() { onStart(); }
    public void resetProgress() { reset(); }
    public void setFile(File file) { setTotalFromFile(file); }
    public void finish(boolean successful) { onChanged(successful); }
    public void complete(Object result) { setResult(result); }
}
