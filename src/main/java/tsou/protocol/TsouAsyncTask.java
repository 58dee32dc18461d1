/*
 * Runs one Protocol request on a new thread and calls the listener on the main thread with the
 * filled TaskData. A per-instance busy flag is set in start and cleared in the main-thread
 * callback, just before the listener runs. Reusing one instance therefore drops overlapping calls,
 * while separate instances run in parallel. An optional waiting dialog spans the request.
 */
package tsou.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tsou.activity.WaitingDialog;
import tsou.activity.hand.kunming.R;
import tsou.utils.Utils;

/**
 * 在后台线程请求服务器, 在UI线程回调结果。同一个实例上一次请求未完成时, 新的请求被忽略
 */
public class TsouAsyncTask {

	public interface OnPostExecuteListener {
		void onPostExecute(TaskData taskData);
	}

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private boolean mIsRunning = false;

	public TsouAsyncTask(Context context) {
		mContext = context;
	}

	public int start(TaskData taskData, OnPostExecuteListener listener) {
		return start(taskData, listener, false);
	}

	/**
	 * @return 1 已开始, 0 上一次请求尚未完成而忽略, 2 没有网络
	 */
	public int start(final TaskData taskData, final OnPostExecuteListener listener,
			boolean showWaitingDialog) {
		// Without a network it shows a toast and returns before setting the busy flag, so no
		// request and no callback happen.
		if (!Utils.isConnect(mContext)) {
			Toast.makeText(mContext, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
			return 2;
		}
		if (mIsRunning) {
			return 0;
		}
		mIsRunning = true;
		final WaitingDialog dialog = showWaitingDialog ? new WaitingDialog(mContext) : null;
		if (dialog != null) {
			dialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				Protocol.getInstance(mContext).getData(taskData);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared before the listener runs, so the listener may start a new
						// request on this same instance.
						mIsRunning = false;
						// The isShowing check covers a dialog the user has already dismissed.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						listener.onPostExecute(taskData);
					}
				});
			}
		}.start();
		return 1;
	}
}
