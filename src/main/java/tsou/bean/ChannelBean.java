/*
 * Gson-filled channel record whose id, type and title become list screen extras.
 */
package tsou.bean;

/**
 * 频道
 */
public class ChannelBean {
	private String id;
	private String title;
	private String type;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
