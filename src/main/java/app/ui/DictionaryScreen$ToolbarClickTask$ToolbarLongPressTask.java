/*
 * Runs the long-press variant of a toolbar action after its delay. It opens the button's action
 * page with the second showPage argument true, then sets the global flag.
 */
package app.ui;

class ToolbarLongPressTask implements Runnable {
    final ToolbarClickTask clickTask;
    final long time;

    ToolbarLongPressTask(ToolbarClickTask clickTask, long time) {
        this.clickTask = clickTask;
        this.time = time;
    }

    @Override
    public void run() {
        // Acts only if more than 1000 ms passed since the last search time. For example, 2500
        // minus 1000 is 1500, so it runs. An index outside 0 to 5 still sets the flag.
        if (time - clickTask.screen.getLastSearchTime() > 1000L) {
            switch (clickTask.buttonIndex) {
                case 0: clickTask.screen.showPage("SearchButtonActions", true, false); break;
                case 1: clickTask.screen.showPage("ToolbarButton1Actions", true, false); break;
                case 2: clickTask.screen.showPage("ToolbarButton2Actions", true, false); break;
                case 3: clickTask.screen.showPage("ToolbarButton3Actions", true, false); break;
                case 4: clickTask.screen.showPage("ToolbarButton4Actions", true, false); break;
                case 5: clickTask.screen.showPage("ToolbarButton5Actions", true, false); break;
            }
            clickTask.screen.setGlobalFlag(true);
        }
    }
}
