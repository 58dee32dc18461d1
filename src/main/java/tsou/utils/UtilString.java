/*
 * String helpers for requests and display: URL-encoding a value as UTF-8, cutting long text to a
 * short brief, and turning a table of name/value rows into POST parameter pairs.
 */
package tsou.utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UtilString {
	/** 简介的最大长度 **/
	private static final int BRIEF_LENGTH = 100;

	/** URL编码 **/
	public static String UTF_8(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this fallback returns the text
			// unencoded.
			return str;
		}
	}

	/** 长文的前一段, 截断处加省略号 **/
	public static String getBriefString(String str) {
		// A 100-character text is returned unchanged, and a 101-character text becomes its first
		// 100 characters plus the ellipsis. Null passes through.
		if (str == null || str.length() <= BRIEF_LENGTH) {
			return str;
		}
		return str.substring(0, BRIEF_LENGTH) + "…";
	}

	/** 名值对转为POST参数 **/
	public static List<NameValuePair> getPostString(String[][] params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (String[] param : params) {
			// Each row needs at least two entries; anything after index 1 is ignored.
			list.add(new BasicNameValuePair(param[0], param[1]));
		}
		return list;
	}
}
