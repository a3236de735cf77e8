// Stand-in for the Baidu navigation HUD SDK (not obtainable): the guidance messages that BNRemoteVistor hands to the callbacks.
package com.baidu.navisdk.hudsdk;

public class BNRemoteMessage {

	public static class BNRGAuthSuccess {
		private final String mServerVersion;

		public BNRGAuthSuccess(String serverVersion) {
			mServerVersion = serverVersion;
		}

		public String getServerVersion() {
			return mServerVersion;
		}
	}

	public static class BNRGRemainInfo {
		private final int mDistance;
		private final int mTime;

		public BNRGRemainInfo(int distance, int time) {
			mDistance = distance;
			mTime = time;
		}

		public int getRemainDistance() {
			return mDistance;
		}

		public int getRemainTime() {
			return mTime;
		}
	}

	public static class BNRGNextRoad {
		private final String mName;

		public BNRGNextRoad(String name) {
			mName = name;
		}

		public String getNextRoadName() {
			return mName;
		}
	}

	public static class BNRGManeuver {
		public String name;
		private final int mDistance;
		private final String mNextRoad;

		public BNRGManeuver(String name, int distance, String nextRoad) {
			this.name = name;
			mDistance = distance;
			mNextRoad = nextRoad;
		}

		public String getManeuverName() {
			return name;
		}

		public int getManeuverDistance() {
			return mDistance;
		}

		public String getNextRoadName() {
			return mNextRoad;
		}
	}

	public static class BNRGCurrentRoad {
		private final String mName;

		public BNRGCurrentRoad(String name) {
			mName = name;
		}

		public String getCurrentRoadName() {
			return mName;
		}
	}

	public static class BNRGServiceArea {
		private final String mName;
		private final int mDistance;

		public BNRGServiceArea(String name, int distance) {
			mName = name;
			mDistance = distance;
		}

		public String getServiceAreaName() {
			return mName;
		}

		public int getServiceAreaDistance() {
			return mDistance;
		}
	}

	public static class BNRGAssistant {
		private final int mType;
		private final int mDistance;
		private final int mLimitedSpeed;

		public BNRGAssistant(int type, int distance, int limitedSpeed) {
			mType = type;
			mDistance = distance;
			mLimitedSpeed = limitedSpeed;
		}

		public int getAssistantType() {
			return mType;
		}

		public int getAssistantDistance() {
			return mDistance;
		}

		public int getAssistantLimitedSpeed() {
			return mLimitedSpeed;
		}
	}

	public static class BNRGNaviStart {
	}

	public static class BNRGNaviEnd {
	}

	public static class BNRGGPSLost {
	}

	public static class BNRGGPSNormal {
	}

	public static class BNRGRPYawing {
	}

	public static class BNRGRPYawComplete {
	}

	public static class BNRGCruiseStart {
	}

	public static class BNRGCruiseEnd {
	}

	public static class BNRGRouteInfo {
	}

	public static class BNRGNearByCameraInfo {
	}

	public static class BNRGDestInfo {
	}

	public static class BNRGCurShapeIndexUpdate {
	}

	public static class BNRGCarInfo {
	}

	public static class BNRGCarTunelInfo {
	}

	public static class BNRGCarFreeStatus {
	}

	public static class BNEnlargeRoad {
	}
}
