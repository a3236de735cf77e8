// Stand-in for the Baidu location SDK (not obtainable): receives the results of LocationClient.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
