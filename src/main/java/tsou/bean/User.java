/*
 * Holds the logged-in user id in memory. The empty string means logged out, and setting null also
 * logs out.
 */
package tsou.bean;

/**
 * 当前登录的用户
 */
public class User {
	private static String sUserId = "";

	public static boolean isUserLogined() {
		return sUserId.length() > 0;
	}

	public static String getUserId() {
		return sUserId;
	}

	public static void setUserId(String userId) {
		sUserId = userId == null ? "" : userId;
	}
}
