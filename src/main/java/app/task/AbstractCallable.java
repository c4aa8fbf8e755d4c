package app.task;

/** A CallableTask under the name that its callers create. */
public abstract class AbstractCallable extends CallableTask {
}
