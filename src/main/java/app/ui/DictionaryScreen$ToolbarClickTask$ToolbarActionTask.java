/*
 * Runs a toolbar press action after its delay. It acts only while its id still equals the screen's
 * load time. It then opens the button's action page, choosing the variant by the gap since the
 * previous press, and finally clears the global flag.
 */
package app.ui;

class ToolbarActionTask implements Runnable {
    final ToolbarClickTask clickTask;
    final long id;
    final long time;
    final long lastSearch;

    ToolbarActionTask(ToolbarClickTask clickTask, long id, long time, long lastSearch) {
        this.clickTask = clickTask;
        this.id = id;
        this.time = time;
        this.lastSearch = lastSearch;
    }

    @Override
    public void run() {
        if (id == clickTask.screen.getLoadTime()) {
            // A gap under 500 ms passes true as the third showPage argument. For example, 1300
            // minus 1000 is 300, giving true, while 1600 minus 1000 is 600, giving false.
            if (time - lastSearch < 500L) {
                // Indexes 0 to 5 map to the search button and toolbar buttons 1 to 5. Any other
                // index opens nothing but still clears the flag below.
                switch (clickTask.buttonIndex) {
                    case 0: clickTask.screen.showPage("SearchButtonActions", false, true); break;
                    case 1: clickTask.screen.showPage("ToolbarButton1Actions", false, true); break;
                    case 2: clickTask.screen.showPage("ToolbarButton2Actions", false, true); break;
                    case 3: clickTask.screen.showPage("ToolbarButton3Actions", false, true); break;
                    case 4: clickTask.screen.showPage("ToolbarButton4Actions", false, true); break;
                    case 5: clickTask.screen.showPage("ToolbarButton5Actions", false, true); break;
                }
            } else {
                switch (clickTask.buttonIndex) {
                    case 0: clickTask.screen.showPage("SearchButtonActions", false, false); break;
                    case 1: clickTask.screen.showPage("ToolbarButton1Actions", false, false); break;
                    case 2: clickTask.screen.showPage("ToolbarButton2Actions", false, false); break;
                    case 3: clickTask.screen.showPage("ToolbarButton3Actions", false, false); break;
                    case 4: clickTask.screen.showPage("ToolbarButton4Actions", false, false); break;
                    case 5: clickTask.screen.showPage("ToolbarButton5Actions", false, false); break;
                }
            }
            clickTask.screen.setGlobalFlag(false);
        }
    }
}
