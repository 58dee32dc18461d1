/*
 * Fetches a city's weather on the calling thread through the shared protocol object and picks an
 * icon for a condition text. The icon is chosen by searching the text for snow, rain or cloud
 * characters.
 */
package tsou.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import tsou.activity.hand.kunming.R;
import tsou.protocol.Protocol;
import tsou.protocol.TaskData;
import tsou.utils.UtilString;

public class WeatherUtil {

	/** 在调用的线程上请求城市的天气, 失败时为null **/
	public static WeatherBean getWeatherJosn(String city, Context context) {
		TaskData taskData = new TaskData();
		// The city is URL-encoded so non-ASCII names survive in the query.
		taskData.mUrl = "Weather?city=" + UtilString.UTF_8(city);
		taskData.mDataType = WeatherBean.class;
		Protocol.getInstance(context).getData(taskData);
		// Only result code 1 yields the bean; any other code gives null.
		return taskData.mResultCode == 1 ? (WeatherBean) taskData.mResultData : null;
	}

	public static Drawable getWeatherImgId(String weather, Context context) {
		int id = R.drawable.weather_sun;
		if (weather == null) {
			weather = "";
		}
		// Checks run in order: snow, then rain, then cloud or overcast. A mixed text with both
		// rain and snow therefore gets the snow icon, and text with none of these (or null) keeps
		// the sun icon.
		if (weather.contains("雪")) {
			id = R.drawable.weather_snow;
		} else if (weather.contains("雨")) {
			id = R.drawable.weather_rain;
		} else if (weather.contains("云") || weather.contains("阴")) {
			id = R.drawable.weather_cloud;
		}
		return context.getResources().getDrawable(id);
	}
}
