/*
 * Lazily creates one daemon worker that takes tasks from a priority queue forever and runs them
 * one at a time.
 */
package tsou.task;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 在一个后台线程上依优先级运行任务
 */
public class TaskManager {
	private static TaskManager sInstance;
	private final PriorityBlockingQueue<Task> mQueue = new PriorityBlockingQueue<Task>();

	private TaskManager() {
		Thread worker = new Thread("TaskManager") {
			@Override
			public void run() {
				while (true) {
					try {
						// take blocks while the queue is empty. A runtime error in one task is
						// logged and the loop moves on to the next task.
						mQueue.take().doTask();
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// A daemon thread, so the worker never keeps the process alive.
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized TaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new TaskManager();
		}
		return sInstance;
	}

	public void submit(Task task) {
		mQueue.add(task);
	}
}
