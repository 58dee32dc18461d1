/*
 * A TsouDialog with the waiting layout and a fixed loading title; TsouAsyncTask shows one for
 * requests that ask for it.
 */
package tsou.activity;

import android.content.Context;

import tsou.activity.hand.kunming.R;

/**
 * 请求服务器时的等待框, 返回按钮关闭它
 */
public class WaitingDialog extends TsouDialog {

	public WaitingDialog(Context context) {
		super(context);
	}

	@Override
	protected void initData() {
		mDialogTitle = "正在加载，请稍候…";
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.dialog_waiting);
	}
}
