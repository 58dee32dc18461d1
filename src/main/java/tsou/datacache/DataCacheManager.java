/*
 * Stores JSON strings in files named by key under the app cache's data folder. init must run
 * before put or get, because both build their paths from the directory it sets.
 */
package tsou.datacache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按键保存JSON的文件缓存, 放在应用的缓存目录
 */
public class DataCacheManager {
	public static String ADVERTISING_DATA;
	public static String CHANNEL_DATA;
	private static File sDir;

	public static void init(Context context) {
		sDir = new File(context.getCacheDir(), "data");
		sDir.mkdirs();
	}

	public static void put(String key, String json) {
		try {
			// Errors are only logged, so a failed write means the next get returns older data or
			// none.
			FileOutputStream out = new FileOutputStream(new File(sDir, key));
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时为null **/
	public static String get(String key) {
		File file = new File(sDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			// Sized from the file length and filled with a single read call.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int read = in.read(data);
			in.close();
			// A negative read count is clamped to zero so the String constructor gets a valid
			// length.
			return new String(data, 0, Math.max(read, 0), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
