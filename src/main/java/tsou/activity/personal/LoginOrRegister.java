/*
 * Login and registration share one form: both buttons post the name and password to a server
 * action and expect an integer user id back. Saved credentials from preferences prefill the
 * fields. On a positive id, the id becomes the current User, the credentials are saved and the
 * screen closes. One TsouAsyncTask instance is reused, so a second tap while a request is running
 * is ignored.
 */
package tsou.activity.personal;

import android.view.View;
import android.widget.EditText;

import tsou.activity.TsouActivity;
import tsou.activity.hand.kunming.R;
import tsou.bean.User;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.MyPreference;
import tsou.utils.UtilString;

/**
 * 登录和注册; 成功后记住用户名和密码
 */
public class LoginOrRegister extends TsouActivity {
	private EditText mEtUserName;
	private EditText mEtPassWord;
	private MyPreference mPreference;
	private TsouAsyncTask mTaskLogin;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initData() {
		super.initData();
		mTitle = "登录";
		mPreference = new MyPreference(this);
		mTaskLogin = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mEtUserName = (EditText) findViewById(R.id.userName);
		mEtPassWord = (EditText) findViewById(R.id.passWord);
		// Empty fields when nothing has been saved yet.
		mEtUserName.setText(mPreference.preferences.getString("userName", ""));
		mEtPassWord.setText(mPreference.preferences.getString("passWord", ""));
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit("User_Login", "用户名或密码错误");
			}
		});
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit("User_Reg", "用户名已存在");
			}
		});
	}

	/** 服务器返回用户id, 失败时返回0或-1 **/
	private void submit(String action, final String failMessage) {
		final String name = mEtUserName.getText().toString();
		final String password = mEtPassWord.getText().toString();
		TaskData taskData = new TaskData();
		taskData.mUrl = action;
		// POST 请求, 密码不放进地址
		taskData.mMethod = 2;
		taskData.mRequestParams.addAll(UtilString.getPostString(new String[][] {
				{ "name", name }, { "password", password } }));
		// The reply is parsed as a bare number. Protocol reports any non-null value as code 1, so
		// a refusal also arrives as success.
		taskData.mDataType = int.class;
		mTaskLogin.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(TaskData taskData) {
				// Code 1 is the only value treated as a reply. Code 0 means the request or the
				// parsing failed.
				if (taskData.mResultCode != 1) {
					showToast("连接服务器失败，请检查网络");
				} else if ((Integer) taskData.mResultData <= 0) {
					showToast(failMessage);
				} else {
					User.setUserId(String.valueOf(taskData.mResultData));
					// Stored only after a successful reply, so a failed attempt leaves the earlier
					// saved credentials untouched.
					mPreference.editor.putString("userName", name).putString("passWord", password)
							.commit();
					finish();
				}
			}
		}, true);
	}
}
