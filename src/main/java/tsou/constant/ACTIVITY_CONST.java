/*
 * Static holder for a ViewPager reference shared between screens.
 */
package tsou.constant;

import android.support.v4.view.ViewPager;

public class ACTIVITY_CONST {
	/** 外层的ViewPager, 广告栏滑动时不能让它拦截; 没有时为null **/
	public static ViewPager sViewPager;
}
