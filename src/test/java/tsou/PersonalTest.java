/*
 * Tests of the account screens against the stub server. They cover a wrong password and a good
 * login, and a registration that saves the name and password for the next login screen and refuses
 * a taken name. They also cover the checks and server errors of changing a password, and the
 * waiting dialog's title and back button. The login helper fills the name and password fields and
 * presses the given button.
 */
package tsou;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tsou.activity.UpdatePasswordActivity;
import tsou.activity.WaitingDialog;
import tsou.activity.hand.kunming.R;
import tsou.activity.personal.LoginOrRegister;
import tsou.bean.User;
import tsou.stub.StubServer;
import tsou.utils.MyPreference;

/** Login and register, change password, the waiting dialog. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends Screens {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String field(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static LoginOrRegister login(String name, String password, int button) {
		LoginOrRegister login = open(LoginOrRegister.class);
		type(login, R.id.userName, name);
		type(login, R.id.passWord, password);
		login.findViewById(button).performClick();
		return login;
	}

	@Test
	public void loginAndRegister() {
		User.setUserId("");
		// A wrong password only shows a toast and leaves the user logged out.
		login("kunming", "wrong", R.id.btnLogin);
		waitToast("用户名或密码错误");
		assertFalse(User.isUserLogined());
		// This name and password log in as user 1.
		LoginOrRegister login = login("kunming", "123456", R.id.btnLogin);
		waitFor(login::isFinishing);
		assertEquals("1", User.getUserId());

		String name = "user" + System.nanoTime();
		// A fresh name for each run, since the stub server keeps registered names between tests.
		LoginOrRegister register = login(name, "pw", R.id.btnRegister);
		waitFor(register::isFinishing);
		// Registering logs in as the new user, whose id differs from 1.
		assertNotEquals("1", User.getUserId());
		LoginOrRegister again = open(LoginOrRegister.class);
		// The next login screen is prefilled with what registration saved.
		assertEquals(name, field(again, R.id.userName));
		assertEquals("pw", field(again, R.id.passWord));
		login(name, "pw", R.id.btnRegister);
		waitToast("用户名已存在");
	}

	@Test
	public void changePassword() {
		LoginOrRegister register = login("user" + System.nanoTime(), "old", R.id.btnRegister);
		waitFor(register::isFinishing);
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		EditText oldPassword = update.findViewById(R.id.old_password);
		EditText newPassword = update.findViewById(R.id.new_password);
		update.findViewById(R.id.update_login).performClick();
		// An empty old password is flagged on its field by the click alone, before the new
		// password is checked.
		assertEquals(string(R.string.oldpromptPassword), oldPassword.getError().toString());
		oldPassword.setText("bad");
		update.findViewById(R.id.update_login).performClick();
		assertEquals(string(R.string.promptPassword), newPassword.getError().toString());
		newPassword.setText("new");
		update.findViewById(R.id.update_login).performClick();
		// A wrong old password is reported only after the server answers, so the error is awaited.
		waitFor(() -> string(R.string.old_password_error).equals(String.valueOf(oldPassword.getError())));

		String user = User.getUserId();
		// An unknown user id gives a different server error, shown on the old password field.
		User.setUserId("99999");
		oldPassword.setText("old");
		update.findViewById(R.id.update_login).performClick();
		waitFor(() -> string(R.string.promptPwState).equals(String.valueOf(oldPassword.getError())));

		// With the real user and the right old password, the change goes through, the screen
		// finishes and a success toast shows.
		User.setUserId(user);
		update.findViewById(R.id.update_login).performClick();
		waitFor(update::isFinishing);
		waitToast(string(R.string.succeed));
		// The new password is saved in preferences under passWord and prefills the next login
		// screen.
		assertEquals("new", new MyPreference(RuntimeEnvironment.getApplication()).preferences
				.getString("passWord", ""));
		assertEquals("new", field(open(LoginOrRegister.class), R.id.passWord));
		// No request recorded by the stub contains the lowercase word password.
		assertTrue(StubServer.requests.stream().noneMatch(r -> r.contains("password")));
	}

	@Test
	public void waitingDialogShowsItsTitleAndBackDismissesIt() {
		User.setUserId("1");
		UpdatePasswordActivity update = open(UpdatePasswordActivity.class);
		type(update, R.id.old_password, "x");
		type(update, R.id.new_password, "y");
		update.findViewById(R.id.update_login).performClick();
		// The waiting dialog is read right after the click, while it is still showing.
		WaitingDialog dialog = (WaitingDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在加载，请稍候…", ((TextView) dialog.findViewById(R.id.header_title)).getText().toString());
		// The dialog's own back button closes it.
		dialog.findViewById(R.id.header_btn_back).performClick();
		assertFalse(dialog.isShowing());
	}
}
