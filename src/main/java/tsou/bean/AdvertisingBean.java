/*
 * Plain holder for one ad as parsed by Gson; the banner adapter reads its logo URL.
 */
package tsou.bean;

/**
 * 广告
 */
public class AdvertisingBean {
	private String id;
	private String title;
	/** 图片地址 **/
	private String logo;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
