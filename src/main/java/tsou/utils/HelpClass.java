/*
 * Holds one static check that treats null and whitespace-only strings alike.
 */
package tsou.utils;

public class HelpClass {
	/** null 或只有空白时为空 **/
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
