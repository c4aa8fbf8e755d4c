package app.ui;

/**
 * Toolbar button handling:
 * - A press schedules the button action after a short delay; a second press
 *   within 500 ms selects the double-tap variant.
 * - Otherwise a delayed check runs the long-press variant.
 */
class ToolbarClickTask implements Runnable {

    final DictionaryScreen screen;
    final boolean pressed;
    final int buttonIndex;

    ToolbarClickTask(DictionaryScreen screen, boolean pressed, int buttonIndex) {
        this.screen = screen;
        this.pressed = pressed;
        this.buttonIndex = buttonIndex;
    }

    @Override
    public void run() {
        if (pressed) {
            // When isLoadingDone is true, a press only clears the global flag and schedules no
            // action.
            boolean busy = screen.isLoadingDone();
            if (busy) {
                screen.setGlobalFlag(false);
            } else {
                long now = System.currentTimeMillis();
                long lastPress = screen.getLastSearchTime();
                // A new random id is stored. The delayed action runs only if screen.getLoadTime()
                // equals it then, so a later press supersedes a pending one.
                long t = screen.nextRandomLong();
                screen.setLastTime(t);
                screen.runDelayed(new ToolbarActionTask(this, t, now, lastPress), 500L);
            }

            // Update reference now; action runnable uses the old snapshot.
            screen.setLastStamp(System.currentTimeMillis());
            return;
        }

        long now = System.currentTimeMillis();
        // The current time is captured now; the long-press check compares it 500 ms later.
        screen.runDelayed(new ToolbarLongPressTask(this, now), 500L);
    }
}
