package com.bravirel.markup;

class WorkerThread extends Thread {
    private final ThreadPool pool;
    boolean running = true;

    WorkerThread(ThreadPool pool) {
        this.pool = pool;
    }

    // takes tasks until the worker is stopped or the pool shuts down
    public void run() {
        while (running && !ThreadPool.isShutdown(pool)) {
            Runnable task = ThreadPool.nextTask(pool);
            if (task != null) {
                // a failing task is reported as an uncaught one, and the worker goes on
                try {
                    task.run();
                } catch (RuntimeException e) {
                    getUncaughtExceptionHandler().uncaughtException(this, e);
                }
            }
        }
    }
}
