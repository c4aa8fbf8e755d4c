/*
 * Groups single-method callback interfaces, each passing one kind of result (a boolean, an int, an
 * int array, files, a string, or bare completion), beside an abstract named-event hook.
 */
package app.ui;

import java.io.File;

/**
 * Shared callback contracts.
 */
public abstract class Listeners {

    /**
     * Only the event name is passed, with no payload; subclasses choose how to react.
     */
    public abstract void onEvent(String eventName);

    public interface BooleanCallback {
        void onToggle(boolean enabled);
    }

    public interface IntCallback {
        void onIndex(int value);
    }

    public interface IntArrayCallback {
        void onValues(int[] values);
    }

    public interface VoidCallback {
        void onDone();
    }

    public interface FilesCallback {
        void onFilesSelected(File[] files);
    }

    public interface StringCallback {
        void onResult(String value);
    }
}
