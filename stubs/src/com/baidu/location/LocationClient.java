// Stand-in for the Baidu location SDK: start() takes Android's newest last known fix (any
// provider), looks up city and address with Geocoder when the option asks for the address, and
// hands the result (null without a fix) to the listeners on the main thread, unless stop() came first.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Thread() {
			public void run() {
				final BDLocation location = locate();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						for (BDLocationListener listener : listeners) {
							if (!started) {
								return;
							}
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}.start();
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (best == null) {
			return null;
		}
		BDLocation location = new BDLocation(best.getLatitude(), best.getLongitude());
		if (option.needAddress) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (found != null && found.size() > 0) {
					Address address = found.get(0);
					if (address.getLocality() != null) {
						location.setCity(address.getLocality());
					}
					if (address.getMaxAddressLineIndex() >= 0) {
						location.setAddrStr(address.getAddressLine(0));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return location;
	}
}
