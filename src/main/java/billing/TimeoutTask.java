/*
 * When run, cancels the wrapped Future with interruption if it has neither completed nor been
 * cancelled, then runs the fallback if one was given; a finished task leaves the fallback unrun.
 */
package billing;

import com.google.android.gms.internal.play_billing.c1_2;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {

	public final Future task;
	public final Runnable fallback;

	public TimeoutTask(Future task, Runnable fallback) {
		this.task = task;
		this.fallback = fallback;
	}

	@Override
	public final void run() {
		Future task = this.task;
		if (!task.isDone() && !task.isCancelled()) {
			Runnable fallback = this.fallback;
			task.cancel(true);
			c1_2.j("BillingClient", "Async task is taking too long, cancel it!");
			if (fallback != null) {
				fallback.run();
			}
		}
	}
}
