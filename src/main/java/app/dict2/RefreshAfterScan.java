package app.dict2;

/**
 * Runs the owner's refreshAfter for the owner's taskId.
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
