/*
 * Opens the app's private "tsou" preferences file once per instance and creates one editor from it
 * at construction, exposing both as public fields.
 */
package tsou.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	public MyPreference(Context context) {
		preferences = context.getSharedPreferences("tsou", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
}
