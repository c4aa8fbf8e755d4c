/*
 * Asks the bridge to rescan Hunspell files; DeleteProgressTask schedules it one second after a
 * batch that deleted directories.
 */
package app.ui;

class DeleteProgressRepeat implements Runnable {

    final DeleteProgressTask task;

    DeleteProgressRepeat(DeleteProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DictionaryScreen.getJsBridge(task.confirm.owner.listener.screen).rescanHunspellFiles();
    }
}
