/*
 * Gson-filled record shared by info lists, details, comments and the cart; fields stay null when
 * the JSON lacks them. Coordinates are kept as strings and passed on unchanged for navigation.
 */
package tsou.bean;

/**
 * 列表项和详情: 信息、评论、购物车
 */
public class InfoBean {
	private String id;
	private String title;
	private String content;
	private String type;
	private String logo;
	private String latitude;
	private String longitude;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getLogo() {
		return logo;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
