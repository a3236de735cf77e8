// Stand-in for the Baidu navigation HUD SDK (not obtainable): the connection and guidance callbacks of BNRemoteVistor.
package com.baidu.navisdk.hudsdk.client;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;

public interface HUDSDkEventCallback {

	interface OnConnectCallback {
		void onStartLBSAuth();

		void onEndLBSAuth(int result, String reason);

		void onConnected();

		void onReConnected();

		void onClose(int code, String reason);

		void onAuth(BNRemoteMessage.BNRGAuthSuccess auth);
	}

	interface OnRGInfoEventCallback {
		void onRemainInfo(BNRemoteMessage.BNRGRemainInfo remainInfo);

		void onNextRoad(BNRemoteMessage.BNRGNextRoad nextRoad);

		void onManeuver(BNRemoteMessage.BNRGManeuver maneuver);

		void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad currentRoad);

		void onServiceArea(BNRemoteMessage.BNRGServiceArea serviceArea);

		void onNaviStart(BNRemoteMessage.BNRGNaviStart naviStart);

		void onNaviEnd(BNRemoteMessage.BNRGNaviEnd naviEnd);

		void onGPSLost(BNRemoteMessage.BNRGGPSLost gpsLost);

		void onGPSNormal(BNRemoteMessage.BNRGGPSNormal gpsNormal);

		void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing yawing);

		void onRoutePlanYawComplete(BNRemoteMessage.BNRGRPYawComplete yawComplete);

		void onAssistant(BNRemoteMessage.BNRGAssistant assistant);

		void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruiseStart);

		void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruiseEnd);

		void onRouteInfo(BNRemoteMessage.BNRGRouteInfo routeInfo);

		void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo nearByCamera);

		void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo);

		void onCurShapeIndexUpdate(BNRemoteMessage.BNRGCurShapeIndexUpdate shapeIndexUpdate);

		void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo);

		void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo);

		void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus);

		void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad);
	}
}
