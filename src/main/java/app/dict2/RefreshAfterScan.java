package app.dict2;

/**
 * Cancels the owner's task (its taskId) through the manager.
 */
class RefreshAfterScan implements Runnable {
	final PrefixSearchTask owner;

	RefreshAfterScan(PrefixSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.manager.cancelTasksById(owner.taskId);
	}
}
