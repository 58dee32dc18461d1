/*
 * Device and UI helpers: checks whether an active connected network exists, reads the device IMEI,
 * and shows a waiting dialog. The dialog is kept in a static field so other code can close it
 * later.
 */
package tsou.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import tsou.activity.WaitingDialog;

public class Utils {
	/** onCreateDialog 显示的等待框, 由下载完成时关闭 **/
	public static WaitingDialog sWaitingDialog;

	public static boolean isConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 设备IMEI, 取不到时为""
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = manager.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Replaces any dialog reference held from an earlier call; that earlier dialog is not
	 * dismissed here.
	 */
	public static void onCreateDialog(Context context) {
		sWaitingDialog = new WaitingDialog(context);
		sWaitingDialog.show();
	}
}
