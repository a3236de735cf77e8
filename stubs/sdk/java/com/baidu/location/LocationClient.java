// Stand-in for the Baidu location SDK (not obtainable): polls the last known Android location on the main looper and reports its city via Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	private final Runnable mPoll = new Runnable() {
		@Override
		public void run() {
			// Schedules the next poll before the listeners run: after scanSpan ms, or after 1000
			// ms when the span is zero or less. The Baidu client locates only once when the span
			// is below 1000 ms, so this stub keeps polling where that client would stop.
			mHandler.postDelayed(this, mOption.scanSpan > 0 ? mOption.scanSpan : 1000);
			BDLocation location = new BDLocation(findCity());
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mHandler.removeCallbacks(mPoll);
		mHandler.post(mPoll);
	}

	public void stop() {
		mHandler.removeCallbacks(mPoll);
	}

	private String findCity() {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
		}
		if (location == null) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			return addresses.get(0).getLocality();
		} catch (IOException e) {
			return null;
		}
	}
}
