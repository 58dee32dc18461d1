/*
 * Turns build-time string resources into process-wide static settings and, when online, reports
 * the device IMEI to a server in the background. onCreate calls initData first, which fills static
 * fields on CONST, NETWORK_CONST, DataCacheManager and MainActivity. Only then does it set up the
 * density, cache and GPS helpers and call getData. Other classes share this state through those
 * static fields rather than through the application object. The report task reads CONST.CID, so it
 * depends on initData having run.
 */
package tsou.activity;

import android.app.Application;
import android.util.DisplayMetrics;
import android.widget.Toast;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import tsou.activity.hand.kunming.R;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.datacache.DataCacheManager;
import tsou.protocol.Protocol;
import tsou.task.Task;
import tsou.task.TaskManager;
import tsou.utils.DensityUtil;
import tsou.utils.Gps;
import tsou.utils.Utils;

public class TsouApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Must stay first: the cache key names and CONST.CID set in initData have to exist before
		// the cache is initialised and before the report task is queued.
		initData();
		// 获取当前屏幕密度
		DisplayMetrics metric = getResources().getDisplayMetrics();
		DensityUtil.initInstance(this);
		// The instance is created before densityDpi is assigned, so the shared value is only valid
		// once this line has run.
		DensityUtil.densityDpi = metric.densityDpi;
		DataCacheManager.init(this);
		
		new Gps(this).LocationGPS();
		getData();
	}
	
	private void initData() {
		CONST.CID = getResources().getString(R.string.cid);
		// Resource-derived names are suffixed with the CID. With a CID of 12, for example, the
		// database becomes TSOUDB12 and the cache keys become advertisingdata12 and channeldata12.
		CONST.DB_NAME = "TSOUDB"+CONST.CID;
		
		DataCacheManager.ADVERTISING_DATA = "advertisingdata"+CONST.CID;
		DataCacheManager.CHANNEL_DATA = "channeldata"+CONST.CID;
		NETWORK_CONST.port_serve = getResources().getString(R.string.server_url);
		NETWORK_CONST.url_image_upload = getResources().getString(R.string.image_upload_server_url) + "upload/";
		
		// Boolean.valueOf yields true only for the text true in any letter case; any other
		// resource text, including an empty one, turns the feature off.
		CONST.USE_WEB_IN_DETAILS = Boolean.valueOf(getResources().getString(R.string.use_web_in_details));
		CONST.HAS_HOME_ADVERTISEMENT = Boolean.valueOf(getResources().getString(R.string.has_home_advertisement));
		CONST.HAS_HOME_PROMOTION = Boolean.valueOf(getResources().getString(R.string.has_home_promotion));
		CONST.HAS_HOME_COMPANY_PROMOTION = Boolean.valueOf(getResources().getString(R.string.has_home_company_promotion));
		CONST.HAS_HOME_SEARCH = Boolean.valueOf(getResources().getString(R.string.has_home_search));
		
		CONST.HAS_HOME_SUB_TABHOST = Boolean.valueOf(getResources().getString(R.string.has_home_sub_tabhost));
		
		CONST.HAS_MENU_ADVERTISEMENT  = Boolean.valueOf(getResources().getString(R.string.has_menu_advertisement));
		CONST.HAS_CHANNEL_ADVERTISEMENT = Boolean.valueOf(getResources().getString(R.string.has_channel_advertisement));
		CONST.HAS_MENU_SEARCH = Boolean.valueOf(getResources().getString(R.string.has_menu_search));
		
		CONST.HAS_LIST_SEARCH = Boolean.valueOf(getResources().getString(R.string.has_list_search));
		CONST.HAS_HEADER_SEARCH = Boolean.valueOf(getResources().getString(R.string.has_header_search));
		CONST.HAS_HEADER_BTN_PERSONAL = Boolean.valueOf(getResources().getString(R.string.has_header_btn_personal));
		CONST.HAS_HEADER_BTN_MAP = Boolean.valueOf(getResources().getString(R.string.has_header_btn_map));
		CONST.HAS_MAIN_TAB_SWITCH_BTN = Boolean.valueOf(getResources().getString(R.string.has_main_tab_switch_btn));
		
		CONST.HAS_ADV_BTN_PERSONAL = Boolean.valueOf(getResources().getString(R.string.has_adv_btn_personal));
		CONST.HAS_ADV_BTN_SETTINGS = Boolean.valueOf(getResources().getString(R.string.has_adv_btn_settings));
		
		CONST.HAS_BOOT_SCREEN = Boolean.valueOf(getResources().getString(R.string.has_boot_screen));
		
		CONST.HAS_AREA = Boolean.valueOf(getResources().getString(R.string.has_area));
		CONST.HAS_NOTIFICATION = Boolean.valueOf(getResources().getString(R.string.has_notification));
		CONST.HAS_HEADER_EXTRA_BTN_GO_TO_HOME_PAGE = Boolean.valueOf(getResources().getString(R.string.has_header_extra_btn_go_to_home_page));
		CONST.HAS_SHOP = Boolean.valueOf(getResources().getString(R.string.has_shop));
		
		CONST.HAS_SHARE_SOFTWARE = Boolean.valueOf(getResources().getString(R.string.has_share_software));
		CONST.URL_SHARE_SOFTWARE = getResources().getString(R.string.url_share_software);
		
		CONST.HAS_PERSONAL_SHARE = Boolean.valueOf(getResources().getString(R.string.has_personal_share));
		CONST.HAS_PERSONAL_FORUM = Boolean.valueOf(getResources().getString(R.string.has_personal_forum));
		CONST.HAS_PERSONAL_PRODUCT_COMMENT = Boolean.valueOf(getResources().getString(R.string.has_personal_product_comment));
		
		CONST.HAS_REGISTER_TYPE = Boolean.valueOf(getResources().getString(R.string.has_register_type));
		
		// Integer.valueOf throws NumberFormatException on non-numeric text, which would abort
		// onCreate. Each numeric resource must therefore hold a plain integer.
		CONST.WEATHER_STYLE = Integer.valueOf(getResources().getString(R.string.weather_style));
		
		CONST.HEADER_MORE_CONTENT = Integer.valueOf(getResources().getString(R.string.header_more_content));
		CONST.HOME_CHANNEL_STYLE = Integer.valueOf(getResources().getString(R.string.home_hand_channel_style));
		CONST.HOME_CHANNEL_LIST_STYLE = Integer.valueOf(getResources().getString(R.string.home_hand_channel_list_style));
		CONST.IS_SHOW_HOME_CHANNEL_TITLE = Boolean.valueOf(getResources().getString(R.string.is_show_home_hand_channel_title));
		CONST.ENABLE_PRODUCT_PAY = Boolean.valueOf(getResources().getString(R.string.enable_product_pay));
		
		CONST.ENABLE_ENCODE_UTF8 = Boolean.valueOf(getResources().getString(R.string.enable_encode_utf8));
		
		CONST.ENABLE_BROADCAST_CHANNEL = Boolean.valueOf(getResources().getString(R.string.enable_broadcast_channel));
		
		CONST.ENABLE_BITMAP_LIMIT_SIZE = Boolean.valueOf(getResources().getString(R.string.enable_bitmap_limit_size));
		
		// Builds two lookup tables: MAIN_TAB_ID maps a tab position to a tab id, and TAB_INDEX
		// maps the id back to its position. If position 0 resolves to id 3, then MAIN_TAB_ID[0] is
		// 3 and TAB_INDEX[3] is 0. MAIN_TAB_STRING_ID needs at least MAIN_TAB_COUNT entries, and
		// TAB_INDEX must be large enough for every returned id. Otherwise startup fails with
		// ArrayIndexOutOfBoundsException.
		MainActivity.MAIN_TAB_COUNT = Integer.valueOf(getResources().getString(
				R.string.main_tab_count));

		MainActivity.MAIN_TAB_ID = new int[MainActivity.MAIN_TAB_COUNT];
		for (int i = 0; i < MainActivity.MAIN_TAB_ID.length; i++) {
			String tab = getResources().getString(
					MainActivity.MAIN_TAB_STRING_ID[i]);
			int id = MainActivity.getTabId(tab);
			MainActivity.MAIN_TAB_ID[i] = id;
			MainActivity.TAB_INDEX[id] = i;
		}

	}
	/**
	 * 联网时向服务器上报设备IMEI
	 */
	private void getData() {
		// Offline, only a short toast is shown, and nothing here retries the report later.
		if (Utils.isConnect(this)) {
			TaskManager.getInstance().submit(
					new ImeITask(Task.TASK_PRIORITY_NORMAL));
		} else {
			Toast.makeText(this, R.string.waiting_no_net, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Non-static inner class, so doTask can reach the application context and its string resources
	 * while TaskManager runs it at normal priority.
	 */
	class ImeITask extends Task {

		public ImeITask(int priority) {
			super(priority);
		}
		@Override
		protected void doTask() {
			try {
				// The query combines the IMEI, the app name from the shared library resources and
				// CONST.CID. The returned value is discarded.
				Protocol.getInstance(getApplicationContext()).getJsonIMEI("http://appserver.example/IMEI/saveImei?imei=" + Utils.getIMEI(getApplicationContext()) + "&soft=" + TsouApplication.this.getString(com.tsou.share.library.R.string.app_name)  + "&id=" + CONST.CID);
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}
		}

	}
	
}
