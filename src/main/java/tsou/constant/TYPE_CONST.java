/*
 * Content type strings compared against channel and intent type values; getRequestStr capitalises
 * them into server action prefixes.
 */
package tsou.constant;

/**
 * 内容类型
 */
public class TYPE_CONST {
	public static final String NEWS = "news";
	public static final String PRODUCT = "pro";
	public static final String GROUP = "group";
	public static final String COMPANY = "com";
	/** 自定义界面 **/
	public static final String CUSTOM = "custom";
	public static final String CUSTOM_PERSONAL = "personal";
	public static final String CUSTOM_SETTINGS = "settings";
}
