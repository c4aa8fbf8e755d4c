package task;

import app.task.CallableTask;

/** A CallableTask under the name that the renderers and FileUtils use. */
public abstract class ObjectTask extends CallableTask {
}
