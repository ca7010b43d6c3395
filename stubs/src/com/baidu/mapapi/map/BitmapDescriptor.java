// Stand-in for the Baidu map SDK: a marker image given by its drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	public int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
