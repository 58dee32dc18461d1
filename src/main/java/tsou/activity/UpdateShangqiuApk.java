/*
 * Downloads maps.apk from the server root to external storage on a new thread. Then, on the main
 * thread, it closes the shared waiting dialog and either opens the system installer for the file
 * or shows a failure toast. Nothing here shows the dialog; the code only dismisses
 * Utils.sWaitingDialog when it is set.
 */
package tsou.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import tsou.constant.NETWORK_CONST;
import tsou.utils.Utils;

/**
 * 从服务器下载地图应用的安装包, 完成后关闭等待框并打开安装界面
 */
public class UpdateShangqiuApk {
	public static final String APK_NAME = "maps.apk";
	private final Context mContext;
	/** 是否是本应用的更新; 地图下载时为false **/
	private final boolean mIsUpdate;

	public UpdateShangqiuApk(Context context, boolean isUpdate) {
		mContext = context;
		mIsUpdate = isUpdate;
	}

	public void downAppFile1() {
		// Bound to the main looper so the dialog, the toast and the installer intent are handled
		// on the UI thread rather than the download thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(), APK_NAME);
				boolean ok;
				try {
					InputStream in = new URL(NETWORK_CONST.port_serve + APK_NAME).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns zero or -1. Any exception, from
					// opening the URL to writing the file, counts as a failed download.
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					ok = false;
				}
				// Copied into a final local because the anonymous Runnable can capture only final
				// values.
				final boolean downloaded = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (Utils.sWaitingDialog != null) {
							Utils.sWaitingDialog.dismiss();
						}
						if (downloaded) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						} else {
							// mIsUpdate only chooses which failure message is shown.
							Toast.makeText(mContext, mIsUpdate ? "更新失败" : "下载失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
