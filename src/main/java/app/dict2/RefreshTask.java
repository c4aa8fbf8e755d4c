package app.dict2;

class RefreshTask implements Runnable {
	final RegexSearchTask outer;
	
	
	RefreshTask(RegexSearchTask container) {
		this.outer = container;
	}
	
	
	@Override
	public void run() {
		// Cancels the owning search's task through the manager.
		outer.manager.cancelTasksById(outer.taskId);
	}
}
