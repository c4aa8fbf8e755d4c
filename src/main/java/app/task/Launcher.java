/*
 * Declares a launcher that takes a Task and returns an Object.
 */
package app.task;

public interface Launcher {
    interface Task {
        Object execute();
    }
    Object launch(Task task);
}
