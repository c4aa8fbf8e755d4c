package tasks;

import app.task.CallableTask;

/** A CallableTask under the name that its callers use. */
public abstract class IoResultTask extends CallableTask {
}
