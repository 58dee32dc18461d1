/*
 * A Gallery that, once handed the enclosing ViewPager, asks the pager on every touch not to
 * intercept. Horizontal swipes then scroll the banner instead of switching pages.
 */
package tsou.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告栏; 滑动时不让外层的ViewPager拦截
 */
@SuppressWarnings("deprecation")
public class BannerGallery extends Gallery {
	private ViewPager mPager;

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until setPager is called, touches behave as in a plain Gallery.
		if (mPager != null) {
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
