package app.task;

/**
 * A piece of work with a result, written as an anonymous subclass that overrides one body method
 * (compute, call or c; a body may throw checked exceptions) and is run by execute, run, invoke,
 * call (with arguments) or j. The body's exceptions reach the caller unchanged without a throws
 * clause there. ObjectTask, ResultTask, ResultTask2, UncheckedCall, IoResultTask and
 * AbstractCallable are this class under the names their callers use.
 */
public abstract class CallableTask {

	private Object[] args = new Object[0];

	public <E extends Exception> Object compute() throws E { return call(); }
	public <E extends Exception> Object call() throws E { return c(); }
	public <E extends Exception> Object c() throws E { return null; }

	/** Runs the body with these arguments and returns its result. */
	@SuppressWarnings("unchecked")
	public <T> T execute(Object... args) {
		this.args = args;
		return (T) compute();
	}

	public <T> T run(Object... args) { return execute(args); }
	public Object invoke(Object... args) { return execute(args); }
	public Object call(Object... args) { return execute(args); }
	public Object j() { return execute(); }

	public Object arg(int index) { return args[index]; }
	public Object argument(int index) { return args[index]; }
}
