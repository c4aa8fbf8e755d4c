package app.dict2;

class RefreshTask implements Runnable {
	final RegexSearchTask outer;
	
	
	RefreshTask(RegexSearchTask container) {
		this.outer = container;
	}
	
	
	@Override
	public void run() {
		// Refreshes through the manager using the owning search's task id.
		outer.manager.cancelTasksById(outer.taskId);
	}
}
