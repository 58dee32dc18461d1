/*
 * Listens for GPS fixes and publishes them through static fields shared with the rest of the app.
 * On each fix it records latitude and longitude, looks up the city with the platform Geocoder, and
 * broadcasts ACTION_GPS so receivers can read the new values. LocationGPS registers this object
 * for updates.
 */
package tsou.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * 定位: 得到位置后记下经纬度和城市, 并广播 ACTION_GPS
 */
public class Gps implements LocationListener {
	public static final String ACTION_GPS = "tsou.action.GPS";
	public static double sLatitude;
	public static double sLongitude;
	public static String sCity;
	private final Context mContext;

	public Gps(Context context) {
		// Uses the application context so the long-lived listener does not hold an activity.
		mContext = context.getApplicationContext();
	}

	public void LocationGPS() {
		LocationManager manager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Requests updates with a 60-second minimum interval and a 100-metre minimum distance.
			// Runtime failures, such as a missing permission, are only logged.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, this);
		} catch (RuntimeException e) {
			Log.v("Gps", "no location: " + e);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		sLatitude = location.getLatitude();
		sLongitude = location.getLongitude();
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(
					sLatitude, sLongitude, 1);
			// The city keeps its previous value when geocoding fails or finds nothing, and the
			// broadcast is still sent.
			if (addresses != null && !addresses.isEmpty()) {
				sCity = addresses.get(0).getLocality();
			}
		} catch (Exception e) {
			Log.v("Gps", "no city: " + e);
		}
		mContext.sendBroadcast(new Intent(ACTION_GPS));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
