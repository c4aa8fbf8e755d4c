package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;

import app.task.AbstractCallable;

public class VoidTaskTest {

	@Test
	public void anyRunnerReachesTheBodyWithItsArguments() {
		final ArrayList<Object> seen = new ArrayList<>();
		VoidTask task = new VoidTask() {
			@Override
			public void execute() {
				seen.add(arg(0));
			}
		};
		task.start("a");
		task.invoke("b");
		task.perform();
		task.run();
		assertEquals("[a, b, b, b]", seen.toString());
	}

	@Test
	public void aCheckedExceptionOfTheBodyReachesTheCallerUnchanged() {
		final IOException failure = new IOException("disk full");
		try {
			new VoidTask() {
				@Override
				public void run() throws IOException {
					throw failure;
				}
			}.execute();
			fail();
		} catch (Exception e) {
			assertSame(failure, e);
		}
	}

	@Test
	public void aResultTaskReturnsWhatItsBodyComputes() {
		Object sum = new AbstractCallable() {
			@Override
			public Object compute() {
				return (Integer) arg(0) + (Integer) arg(1);
			}
		}.call(2, 3);
		assertEquals(5, sum);
		int count = new UncheckedCall() {
			@Override
			public Object call() {
				return 7;
			}
		}.invoke().intValue();
		assertEquals(7, count);
	}
}
