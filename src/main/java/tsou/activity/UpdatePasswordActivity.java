/*
 * Changes the user's password. It checks that both fields are filled in, then posts the old
 * password, the new password and the user id. The server's integer reply picks the outcome: a
 * field error, or success, which stores the new password in preferences and closes the screen.
 */
package tsou.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import tsou.activity.hand.kunming.R;
import tsou.bean.User;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.MyPreference;
import tsou.utils.UtilString;

/**
 * 更改密码界面
 */
public class UpdatePasswordActivity extends TsouActivity {

	private EditText mEtOldPassword;
	private EditText mEtNewPassword;

	private Button mBtnUpdatePassword;
	private TsouAsyncTask mTaskUpdatePassword;
	private MyPreference mPreference;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_update_password);
	}

	@Override
	protected void initData() {
		super.initData();
		mPreference = new MyPreference(this);
		mTaskUpdatePassword = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.update_password);
		mEtOldPassword = (EditText) findViewById(R.id.old_password);
		mEtNewPassword = (EditText) findViewById(R.id.new_password);
		mBtnUpdatePassword = (Button) findViewById(R.id.update_login);
		mBtnUpdatePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePassword();
			}
		});
	}

	private void updatePassword() {
		String oldPassword = mEtOldPassword.getText().toString();
		String newPassword = mEtNewPassword.getText().toString();
		// Only empty input is rejected here; the old field is checked first, so at most one error
		// shows at a time.
		if (oldPassword.equals("")) {
			mEtOldPassword.setError(getResources().getString(
					R.string.oldpromptPassword));
			mEtOldPassword.setFocusable(true);
		} else if (newPassword.equals("")) {
			mEtNewPassword.setError(getResources().getString(
					R.string.promptPassword));
			mEtNewPassword.setFocusable(true);
		} else {
			// 密码修改请求
			class TempData extends TaskData {
				private String mNewPassword = "";
			}
			TempData taskData = new TempData();
			taskData.mUrl = "User_Pass";
			// POST 请求, 密码不放进地址
			taskData.mMethod = 2;
			taskData.mRequestParams.addAll(UtilString.getPostString(new String[][] {
					{ "obj.password", oldPassword }, { "password", newPassword },
					{ "uid", User.getUserId() } }));
			// Parsed as int, so mResultData holds an Integer and is unboxed below.
			taskData.mDataType = int.class;
			taskData.mNewPassword = newPassword;
			mTaskUpdatePassword.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

				@Override
				public void onPostExecute(TaskData resultData) {
					TempData taskData = (TempData) resultData;
					// Result code 1 means a reply was parsed. A reply of 0 marks the old password,
					// -1 shows the password-state message on it, and any other value counts as
					// success. Any other result code shows the network failure toast.
					if (taskData.mResultCode == 1) {
						int returnCode = (Integer) taskData.mResultData;
						if (returnCode == 0) {
							mEtOldPassword.requestFocus();
							mEtOldPassword.setFocusable(true);
							mEtOldPassword
									.setError(getString(R.string.old_password_error));
						} else if (returnCode == -1) {
							mEtOldPassword
									.setError(getString(R.string.promptPwState));
						} else {
							showToast(R.string.succeed);
							mPreference.editor.putString("passWord",
									taskData.mNewPassword).commit();
							finish();
						}
					} else {
						UpdatePasswordActivity.this.showToast("密码更新失败，请检查网络");
					}
				}
			}, true);
		}
	}
}
