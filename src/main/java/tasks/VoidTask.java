package tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A piece of work without a result, written as an anonymous subclass that overrides one body
 * method (execute, perform, run, doWork, b or step; a body may throw checked exceptions) and is
 * started by one runner (execute, perform, run, start, invoke, call or g, with or without
 * arguments). Whatever name the caller runs it by, the body that the subclass gives runs, and its
 * exceptions reach the caller unchanged without a throws clause there.
 */
public abstract class VoidTask {

	private static final String[] BODIES = {"execute", "perform", "run", "doWork", "b", "step"};
	private static final HashMap<Class<?>, Method> bodies = new HashMap<>();

	private Object[] args = new Object[0];

	public <E extends Exception> void execute() throws E { body(); }
	public <E extends Exception> void perform() throws E { body(); }
	public <E extends Exception> void run() throws E { body(); }
	public <E extends Exception> void doWork() throws E { body(); }
	public <E extends Exception> void b() throws E { body(); }
	public <E extends Exception> void step() throws E { body(); }

	/** Runs the body with these arguments. */
	public void execute(Object... args) {
		this.args = args;
		body();
	}

	public void start(Object... args) { execute(args); }
	public void invoke(Object... args) { execute(args); }
	public void call(Object... args) { execute(args); }
	public void g(Object... args) { execute(args); }
	public void run(Object... args) { execute(args); }

	public Object arg(int index) { return args[index]; }
	public Object argument(int index) { return args[index]; }
	public Object getArg(int index) { return args[index]; }
	public Object getResource(int index) { return args[index]; }

	/** Runs the body method that the subclass declares; none declared does nothing. */
	private void body() {
		Method method = bodyOf(getClass());
		if (method == null) return;
		try {
			method.invoke(this);
		} catch (InvocationTargetException e) {
			throw VoidTask.<RuntimeException>rethrow(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Method bodyOf(Class<?> type) {
		synchronized (bodies) {
			if (bodies.containsKey(type)) return bodies.get(type);
			Method found = null;
			for (Class<?> c = type; found == null && c != VoidTask.class; c = c.getSuperclass()) {
				for (String name : BODIES) {
					try {
						found = c.getDeclaredMethod(name);
						found.setAccessible(true);
						break;
					} catch (NoSuchMethodException e) {
						// not this one
					}
				}
			}
			bodies.put(type, found);
			return found;
		}
	}

	/** Throws any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	static <T extends Throwable> T rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
