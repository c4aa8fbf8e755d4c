package util;

/** A poll loop: pause, check, setDone, until isWaiting is false. */
public class Waiter {

	private volatile boolean done;

	public Waiter(boolean done) {
		this.done = done;
	}

	/** Sleeps this long; an interruption ends the wait. */
	public void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			done = true;
		}
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public boolean isWaiting() {
		return !done;
	}
}
