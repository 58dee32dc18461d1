/*
 * Holds one weather reply, read-only to callers: a temperature text and a condition text.
 */
package tsou.weather;

public class WeatherBean {
	/** 气温 **/
	private String temp1;
	/** 天气, 如 晴、多云、小雨、小雪 **/
	private String weather;

	public String getTemp1() {
		return temp1;
	}

	public String getWeather() {
		return weather;
	}
}
