/*
 * Static helpers that start screens. A channel opens its info list, with its id, type and title as
 * extras. A custom type opens the login screen, or the password screen for settings.
 */
package tsou.activity;

import android.app.Activity;
import android.content.Intent;

import tsou.activity.personal.LoginOrRegister;
import tsou.bean.ChannelBean;
import tsou.bean.User;
import tsou.constant.TYPE_CONST;

/**
 * 界面跳转
 */
public class Skip {

	/** 打开频道的信息列表 **/
	public static void skipActivity(Activity activity, ChannelBean channel) {
		Intent intent = new Intent(activity, InfoListActivity.class);
		intent.putExtra("Id", channel.getId());
		intent.putExtra("Type", channel.getType());
		intent.putExtra("Title", channel.getTitle());
		activity.startActivity(intent);
	}

	/** 自定义界面: 个人中心, 设置(需先登录) **/
	public static void skipActivity(Activity activity, String type, String id) {
		if (TYPE_CONST.CUSTOM.equals(type)) {
			Class<?> cls = LoginOrRegister.class;
			// Settings leads to the password screen only when a user is logged in. Every other
			// custom id, and settings while logged out, opens the login screen.
			if (TYPE_CONST.CUSTOM_SETTINGS.equals(id) && User.isUserLogined()) {
				cls = UpdatePasswordActivity.class;
			}
			activity.startActivity(new Intent(activity, cls));
		}
	}
}
