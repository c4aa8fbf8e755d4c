package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.tasks.BackgroundTask;

public class TaskRunnerTest {

	@Test
	public void executeWaitsForTheResultGivenOnAnotherThread() {
		Object result = TaskRunner.execute(new BackgroundTask() {
			@Override
			public void execute() {
				TaskRunner.start(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							// finish anyway
						}
						setResult("done");
					}
				}, "test");
			}
		});
		assertEquals("done", result);
	}
}
