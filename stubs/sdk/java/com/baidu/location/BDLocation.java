// Stand-in for the Baidu location SDK (not obtainable): a location result carrying only the city name.
package com.baidu.location;

public class BDLocation {
	private final String mCity;

	public BDLocation(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
