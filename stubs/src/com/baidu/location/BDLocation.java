// Stand-in for the Baidu location SDK: one fix with its city (null when unknown, as MainActivity checks) and address.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;
	private String addrStr = "";

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
