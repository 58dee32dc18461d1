package tsou.datacache;

import android.graphics.Bitmap;

public class CacheFileUtils {
	/** 缩放到 width x height, null 仍为 null **/
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
