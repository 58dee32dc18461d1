/*
 * Robolectric tests of the app's start and main screens. They check the built-in settings, which
 * tab the TabId extra selects, and that a location listener is registered at start. They check the
 * IMEI report sent from Application.onCreate, and the toast given instead when there is no
 * network. They follow the home header's weather for the default city, for a city picked from the
 * popup and for a GPS fix. They also cover the "more" popup of channels, the personal and map
 * buttons for logged-out and logged-in users, and a tab's back key reaching the MainActivity that
 * hosts it. Some tests change static CONST fields before opening a screen.
 */
package tsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tsou.activity.InfoListActivity;
import tsou.activity.MainActivity;
import tsou.activity.TsouWebActivity;
import tsou.activity.UpdatePasswordActivity;
import tsou.activity.hand.kunming.R;
import tsou.activity.personal.LoginOrRegister;
import tsou.activity.product.ProductCartListActivity;
import tsou.bean.User;
import tsou.constant.CONST;
import tsou.datacache.DataCacheManager;
import tsou.utils.Gps;
import tsou.stub.StubServer;

/** The start, the IMEI report, the main header and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Screens {
	/**
	 * The application Robolectric builds for each test. It supplies the system services whose
	 * shadows the tests drive, and it is the context for the intents they build.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void startLoadsSettingsAndTabIdPicksTheTab() {
		// These assertions pin the values that the rest of the file relies on, such as the channel
		// id, the cache key and the header mode.
		assertEquals("1", CONST.CID);
		assertEquals("TSOUDB1", CONST.DB_NAME);
		assertEquals("channeldata1", DataCacheManager.CHANNEL_DATA);
		assertTrue(CONST.HAS_CHANNEL_ADVERTISEMENT);
		assertFalse(CONST.USE_WEB_IN_DETAILS);
		assertEquals(1, CONST.HEADER_MORE_CONTENT);
		assertArrayEquals(new int[] { 0, 1 }, MainActivity.MAIN_TAB_ID);
		// A tag that is not one of the main tabs gives -1.
		assertEquals(-1, MainActivity.getTabId("forum"));
		// Index 0 is MainActivity and the rest are the tab activities in order. TabId 1 makes the
		// "cart" tab current.
		List<Activity> tabs = mainTabs(new Intent(mApp, MainActivity.class).putExtra("TabId", 1));
		assertEquals("cart", ((MainActivity) tabs.get(0)).getTabHost().getCurrentTabTag());
		assertTrue(tabs.get(1) instanceof TsouWebActivity);
		assertTrue(tabs.get(2) instanceof ProductCartListActivity);
		// Starting MainActivity leaves at least one listener registered with the LocationManager.
		assertFalse(shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
				.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startReportsTheImeiOrToastsWhenOffline() {
		// imeiReports is static and shared by every test, so it is cleared before the count is
		// checked.
		StubServer.imeiReports.clear();
		mApp.onCreate();
		// The report reaches the server asynchronously, so the test polls for it rather than
		// reading the list at once.
		waitFor(() -> !StubServer.imeiReports.isEmpty());
		assertTrue(StubServer.imeiReports.get(0).endsWith("&id=1"));

		// With no active network, the second onCreate sends no report and shows the waiting_no_net
		// toast.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		mApp.onCreate();
		assertEquals(string(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShowsTheConfiguredCityWeather() {
		// Index 1 is the first tab's activity, whose header weather comes from the server for the
		// default city.
		Activity home = mainTabs(new Intent(mApp, MainActivity.class)).get(1);
		waitFor(() -> texts(home).contains("8℃~20℃ 春城昆明"));
		// The home tab inside MainActivity keeps its own header hidden.
		assertEquals(View.GONE, home.findViewById(R.id.header).getVisibility());
	}

	@Test
	public void pickedCityShowsItsWeatherAndTheButtonFollowsThePopup() {
		// These are set before the screen opens: style 2 with no "more" content turns the header
		// button into a city picker.
		CONST.WEATHER_STYLE = 2;
		CONST.HEADER_MORE_CONTENT = 0;
		Activity home = open(TsouWebActivity.class, "HasMainHeader", true);
		// Before any pick, the header shows the weather for 武汉市.
		waitFor(() -> texts(home).contains("2℃~9℃ 武汉市"));
		Button city = home.findViewById(R.id.btn_city);
		city.performClick();
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// While the popup is open, the button uses the "pop" background; it reverts once an item
		// is picked.
		assertEquals(R.drawable.header_city_spinner_btn_pop,
				shadowOf(city.getBackground()).getCreatedFromResId());
		ListView list = (ListView) popup.getContentView();
		// Position 2 in the city list is 十堰市. Picking it closes the popup, relabels the button and
		// fetches that city's weather.
		list.performItemClick(null, 2, 2);
		assertFalse(popup.isShowing());
		assertEquals("十堰市", city.getText().toString());
		assertEquals(R.drawable.header_city_spinner_btn, shadowOf(city.getBackground()).getCreatedFromResId());
		waitFor(() -> texts(home).contains("-1℃~6℃ 十堰市"));
	}

	@Test
	public void locationFixBringsTheGpsCityWeather() {
		// Style 1 takes the city from the location fix instead of a list.
		CONST.WEATHER_STYLE = 1;
		Activity home = open(TsouWebActivity.class, "HasMainHeader", true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2);
		fix.setLongitude(115.0);
		shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix is stored in Gps's static latitude before the ACTION_GPS broadcast is checked.
		waitFor(() -> Gps.sLatitude == 30.2);
		assertEquals(Gps.ACTION_GPS, shadowOf(mApp).getBroadcastIntents().get(0).getAction());
		// Robolectric's Geocoder answers only the instance a test holds: the city is set as it would
		Gps.sCity = "黄石市";
		// Re-sending ACTION_GPS makes the header fetch weather for the city now in Gps.sCity.
		mApp.sendBroadcast(new Intent(Gps.ACTION_GPS));
		waitFor(() -> texts(home).contains("3℃~10℃ 黄石市"));
	}

	@Test
	public void morePopupListsTheChannelsAndOpensOne() {
		Activity home = open(TsouWebActivity.class, "HasMainHeader", true);
		Button more = home.findViewById(R.id.btn_city);
		assertEquals("更多", more.getText().toString());
		more.performClick();
		ListView list = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The channel list is also written to the data cache under CHANNEL_DATA.
		assertTrue(DataCacheManager.get(DataCacheManager.CHANNEL_DATA).contains("特色商品"));
		// Position 1 is the channel with id 2 and type "pro", opened in InfoListActivity.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(InfoListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("Id"));
		assertEquals("pro", next.getStringExtra("Type"));
	}

	@Test
	public void personalAndMapButtonsOpenTheirScreens() {
		// An empty user id counts as logged out, so both buttons lead to LoginOrRegister. With id
		// "1", the map button opens UpdatePasswordActivity.
		User.setUserId("");
		Activity home = open(TsouWebActivity.class, "HasMainHeader", true);
		home.findViewById(R.id.personalBtn).performClick();
		assertTrue(next(home) instanceof LoginOrRegister);
		home.findViewById(R.id.mapBtn).performClick();
		assertTrue(next(home) instanceof LoginOrRegister);
		User.setUserId("1");
		home.findViewById(R.id.mapBtn).performClick();
		assertTrue(next(home) instanceof UpdatePasswordActivity);
	}

	@Test
	public void backKeyInATabReachesMainActivity() {
		// Host is set up first so that it can be passed as the parent of the tab opened next.
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Activity tab = open(new Intent(mApp, ProductCartListActivity.class), host);
		// Inside a tab, the header's back button is hidden.
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.header_btn_back).getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The tab handles the back key itself and passes the very same event on to its parent.
		assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertSame(back, host.mKey);
	}

	/** MainActivity as the host of a tab, noting the key it gets. */
	public static class Host extends MainActivity {
		KeyEvent mKey;

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			mKey = event;
			return super.onKeyDown(keyCode, event);
		}
	}
}
