/*
 * Caches the screen density in dpi once initInstance has run; it is zero before that.
 */
package tsou.utils;

import android.content.Context;

public class DensityUtil {
	/** 屏幕密度 **/
	public static int densityDpi;

	public static void initInstance(Context context) {
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
	}
}
