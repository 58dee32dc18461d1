/*
 * App-wide configuration kept in mutable static fields, so each field holds its language default
 * (null, false or zero) until it is assigned. The list screens, the main tabs and the header
 * adapter read these fields at the moment they run. getRequestStr turns a content type into the
 * capitalised prefix used by the server actions.
 */
package tsou.constant;

/**
 * 应用配置, 由 TsouApplication 从 strings 资源读入
 */
public class CONST {
	/**
	 * Channel group id sent with the channel list request.
	 */
	public static String CID;
	public static String DB_NAME;

	/**
	 * When true, list rows open the web screen instead of the native detail screen.
	 */
	public static boolean USE_WEB_IN_DETAILS;
	public static boolean HAS_HOME_ADVERTISEMENT;
	public static boolean HAS_HOME_PROMOTION;
	public static boolean HAS_HOME_COMPANY_PROMOTION;
	public static boolean HAS_HOME_SEARCH;
	public static boolean HAS_HOME_SUB_TABHOST;
	public static boolean HAS_MENU_ADVERTISEMENT;
	public static boolean HAS_CHANNEL_ADVERTISEMENT;
	public static boolean HAS_MENU_SEARCH;
	/**
	 * Enables the search bar on info list screens.
	 */
	public static boolean HAS_LIST_SEARCH;
	public static boolean HAS_HEADER_SEARCH;
	public static boolean HAS_HEADER_BTN_PERSONAL;
	public static boolean HAS_HEADER_BTN_MAP;
	public static boolean HAS_MAIN_TAB_SWITCH_BTN;
	public static boolean HAS_ADV_BTN_PERSONAL;
	public static boolean HAS_ADV_BTN_SETTINGS;
	public static boolean HAS_BOOT_SCREEN;
	public static boolean HAS_AREA;
	public static boolean HAS_NOTIFICATION;
	public static boolean HAS_HEADER_EXTRA_BTN_GO_TO_HOME_PAGE;
	public static boolean HAS_SHOP;
	public static boolean HAS_SHARE_SOFTWARE;
	public static String URL_SHARE_SOFTWARE;
	public static boolean HAS_PERSONAL_SHARE;
	public static boolean HAS_PERSONAL_FORUM;
	public static boolean HAS_PERSONAL_PRODUCT_COMMENT;
	public static boolean HAS_REGISTER_TYPE;

	/** 0 固定城市, 1 GPS城市, 2 城市下拉 **/
	public static int WEATHER_STYLE;
	/** 1 头部"更多"弹出频道列表 **/
	public static int HEADER_MORE_CONTENT;
	public static int HOME_CHANNEL_STYLE;
	public static int HOME_CHANNEL_LIST_STYLE;
	public static boolean IS_SHOW_HOME_CHANNEL_TITLE;
	public static boolean ENABLE_PRODUCT_PAY;
	public static boolean ENABLE_ENCODE_UTF8;
	public static boolean ENABLE_BROADCAST_CHANNEL;
	public static boolean ENABLE_BITMAP_LIMIT_SIZE;

	/**
	 * 内容类型对应的服务器请求前缀, 如 news 为 News, 用于 News_List、News_Info、News_Page
	 */
	public static String getRequestStr(String type) {
		if (type == null || type.length() == 0) {
			return "";
		}
		// Capitalises only the first character: "pro" gives "Pro" and "group" gives "Group". Null
		// or empty gives an empty prefix, leaving only a suffix such as "_List".
		return type.substring(0, 1).toUpperCase() + type.substring(1);
	}
}
