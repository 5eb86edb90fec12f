package com.bravirel.net2;

class TaskWorker extends Thread {
	private final ThreadPool pool;
	boolean running;

	TaskWorker( ThreadPool pool) {
		this.pool = pool;
		this.running = true;
	}

	public void run() {
		boolean flagsEnabled = BuildFlags.enabled;
		Runnable next;
		// keep taking tasks until the worker is cleared, the pool stops or no task is left
		do {
			Runnable task = ThreadPool.takeTaskFrom(this.pool);
			if (task != null) {
				// a failing task is reported as an uncaught one, and the worker goes on
				try {
					task.run();
				} catch (RuntimeException e) {
					getUncaughtExceptionHandler().uncaughtException(this, e);
				}
			}
			boolean check = this.running;
			if (!flagsEnabled) {
				if (!check) {
					return;
				}
				check = ThreadPool.isStopped(this.pool);
			}
			if (check) {
				return;
			}
			next = task;
		} while (next != null);
	}
}
