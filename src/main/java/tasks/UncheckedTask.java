package tasks;

/**
 * A VoidTask under the name that the file streams use: body perform, runner execute.
 */
public abstract class UncheckedTask extends VoidTask {
}
