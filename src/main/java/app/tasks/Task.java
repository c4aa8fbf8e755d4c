package app.tasks;

import java.util.concurrent.CountDownLatch;

/**
 * Work that execute starts and that may complete later, on another thread, through finish with
 * its result. Run as a Runnable it only starts; TaskRunner.execute starts it and waits for the
 * result.
 */
public abstract class Task implements Runnable {

	private final CountDownLatch finished = new CountDownLatch(1);
	private volatile Object result;

	public abstract void execute();

	@Override
	public void run() {
		execute();
	}

	/** Completes the task with its result; only the first call counts. */
	public void finish(Object result) {
		if (finished.getCount() != 0) {
			this.result = result;
			finished.countDown();
		}
	}

	/** Waits until finish was called and returns its result; null if the wait is interrupted. */
	public Object awaitResult() {
		try {
			finished.await();
			return result;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
