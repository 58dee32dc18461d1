/*
 * Base for prioritised background work run by TaskManager.
 */
package tsou.task;

/**
 * TaskManager 在后台线程运行的任务, 优先级高的先运行
 */
public abstract class Task implements Comparable<Task> {
	public static final int TASK_PRIORITY_NORMAL = 5;
	private final int mPriority;

	public Task(int priority) {
		mPriority = priority;
	}

	protected abstract void doTask();

	@Override
	public int compareTo(Task another) {
		// Reversed subtraction puts higher priorities first: comparing 9 with 5 gives -4, so the
		// task with priority 9 leaves the queue earlier.
		return another.mPriority - mPriority;
	}
}
