/*
 * Robolectric tests of a news channel's list screen, run against the stub server. They cover
 * paging until the server has no more data, the failure toast, the advert banner, search, opening
 * rows as details or web pages, and the home button. Helpers count only the data rows inside the
 * header/footer wrapper and click the footer to ask for the next page.
 */
package tsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tsou.activity.InfoDetailsActivity;
import tsou.activity.InfoListActivity;
import tsou.activity.MainActivity;
import tsou.activity.TsouWebActivity;
import tsou.activity.hand.kunming.R;
import tsou.bean.InfoBean;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.widget.PointIndicator;

/** A channel's item list. */
@RunWith(RobolectricTestRunner.class)
public class ListTest extends Screens {

	private static InfoListActivity news() {
		return open(InfoListActivity.class, "Id", 1, "Type", "news", "Title", "昆明新闻");
	}

	private static int items(Activity list) {
		ListView view = list.findViewById(R.id.list);
		// Counts only the wrapped adapter, leaving out header and footer rows.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void more(Activity list) {
		ListView view = list.findViewById(R.id.list);
		// The last adapter position is the footer; its view is built and clicked directly.
		view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
	}

	@Test
	public void pagesComeWithMoreUntilNoData() {
		InfoListActivity list = news();
		waitFor(() -> items(list) == 10);
		assertEquals("昆明新闻", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
		more(list);
		// Page one holds 10 items and page two holds 2, so the list grows to 12.
		waitFor(() -> items(list) == 12);
		more(list);
		// A third page has no data; it is reported by a toast while the count stays at 12.
		waitToast(string(R.string.not_data));
		assertEquals(12, items(list));
	}

	@Test
	public void failedRequestToastsGetDataFail() {
		// Points the base address at a port that nothing answers on, so the list request fails.
		NETWORK_CONST.port_serve = "http://localhost:1/";
		news();
		waitToast(string(R.string.get_data_fail));
	}

	@Test
	public void bannerShowsTheAdvertsAndATapOpensTheAdvertPage() {
		InfoListActivity list = news();
		Gallery gallery = list.findViewById(R.id.gallery);
		waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		PointIndicator dots = list.findViewById(R.id.pointIndicator);
		assertEquals(2, dots.getChildCount());
		// 1073741823 is odd: the second of two adverts is shown and its dot lit
		assertEquals("春城花市", ((TextView) list.findViewById(R.id.advertisement_title)).getText().toString());
		assertEquals(R.drawable.bt_roll2, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// 1073741824 is even, so with two adverts the tap lands on the first one, id 1.
		gallery.performItemClick(null, 1073741824, 0);
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(TsouWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://localhost:8321/Adv_Page?id=1", page.getStringExtra("Url"));
		assertEquals("红嘴鸥观赏季", page.getStringExtra("Title"));
	}

	@Test
	public void searchShowsOnlyMatchingItems() {
		InfoListActivity list = news();
		((EditText) list.findViewById(R.id.keyword)).setText("花市");
		list.findViewById(R.id.btnSearch).performClick();
		// Search starts a new activity, which is opened here to read its results.
		Activity result = next(list);
		waitFor(() -> items(result) == 1);
		ListView view = result.findViewById(R.id.list);
		// Position 0 is a header row, so the single result sits at position 1.
		assertEquals("春城花市开市", ((InfoBean) view.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void rowOpensTheItemAsDetailsOrWebPage() {
		InfoListActivity list = news();
		waitFor(() -> items(list) == 10);
		ListView view = list.findViewById(R.id.list);
		// Positions count the header, so position 1 is the first item, id 1.
		view.performItemClick(null, 1, 1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(InfoDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("Id"));
		assertEquals("news", details.getStringExtra("Type"));

		// With this flag set, rows open the item's web page instead; position 2 is item 2.
		CONST.USE_WEB_IN_DETAILS = true;
		view.performItemClick(null, 2, 2);
		Intent web = shadowOf(list).getNextStartedActivity();
		assertEquals(TsouWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:8321/News_Page?id=2", web.getStringExtra("Url"));
	}

	@Test
	public void goHomeButtonBringsBackMainActivityOnTheFirstTab() {
		InfoListActivity list = news();
		list.findViewById(R.id.header_btn_extra).performClick();
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(0, home.getIntExtra("TabId", -1));
		// CLEAR_TOP brings an existing main activity back to the front rather than stacking a new
		// one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
