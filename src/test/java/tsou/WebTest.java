/*
 * Robolectric tests of TsouWebActivity and PointIndicator. The web page loads the URL from its Url
 * extra, and its WebViewClient sends tel: links to the dialer. It loads http and https links in
 * the same WebView and leaves other schemes to the WebView. Offline, the page loads nothing and
 * shows the waiting_no_net toast. PointIndicator keeps one dot per count and lights the selected
 * position modulo that count.
 */
package tsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tsou.activity.TsouWebActivity;
import tsou.activity.hand.kunming.R;
import tsou.widget.PointIndicator;

/** The web page and the PointIndicator. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends Screens {

	@Test
	public void webPageLoadsItsUrlDialsTelAndKeepsHttp() {
		TsouWebActivity page = open(TsouWebActivity.class, "Url", "http://localhost:8321/News_Page?id=1");
		WebView web = page.findViewById(R.id.web);
		assertEquals("http://localhost:8321/News_Page?id=1", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A tel: link returns true and starts an ACTION_DIAL intent carrying the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:087112345"));
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:087112345", dial.getDataString());
		// An https link is also taken over, but it is loaded in place and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://localhost:8321/Index_Page"));
		assertEquals("https://localhost:8321/Index_Page", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(page).getNextStartedActivity());
		// Other schemes return false, so the WebView handles them itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "about:blank"));
	}

	@Test
	public void webPageOfflineToastsAndLoadsNothing() {
		// A null active network makes the page treat itself as offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TsouWebActivity page = open(TsouWebActivity.class, "Url", "http://localhost:8321/Index_Page");
		assertNull(shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		waitToast(string(R.string.waiting_no_net));
	}

	/**
	 * Returns the index of the one dot drawn with bt_roll2, or -1 if no dot is lit. The assertion
	 * fails if two dots are lit.
	 */
	private static int lit(PointIndicator dots) {
		int lit = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.bt_roll2) {
				assertEquals(-1, lit);
				lit = i;
			}
		}
		return lit;
	}

	@Test
	public void pointIndicatorWrapsAndDoesNotStack() {
		PointIndicator dots = new PointIndicator(RuntimeEnvironment.getApplication());
		dots.setCount(5);
		// Calling setCount a second time replaces the dots rather than adding to them: 5 then 3
		// leaves 3.
		dots.setCount(3);
		assertEquals(3, dots.getChildCount());
		// With 3 dots, selection 7 lights dot 1 (7 mod 3).
		dots.setSelection(7);
		assertEquals(1, lit(dots));
		// A negative selection lights no dot.
		dots.setSelection(-1);
		assertEquals(-1, lit(dots));
	}
}
