/*
 * Declares the JNI entry points into the native game engine and loads its shared libraries when
 * the class is first initialised, so every static native call needs those loads to have succeeded.
 */
package com.evrenor.pipeglider.free;

public class GL2JNILib {
	public static native void step();

	public static native void init(int width, int height);

	public static native void accel(double x, double y, double z);

	public static native void touch(float x, float y, boolean down);
	
	public static native void pause(boolean p);

	public static native int popEvent();

	public static native void back();

	public static native void load(boolean b);

	public static native void removeAds();

	public static native void addCoin(int coin);

	/**
	 * Constant ordinals run from 0 to 18 and match the codes that processEvent handles; for
	 * example, JSEvent_IAP_1 is 11 and JSEvent_ShowBanner is 16.
	 */
	enum TouchReturnType {
		JSEvent_None, JSEvent_ShowLeaderBoard, JSEvent_ShowAchievement, JSEvent_GameBegin, JSEvent_GameEnd, JSEvent_SyncGameCenter,
		JSEvent_NewHighScore, JSEvent_ResetAchievement, JSEvent_Share, JSEvent_ShareScore, JSEvent_RequestReview, JSEvent_IAP_1,
		JSEvent_IAP_2, JSEvent_IAP_3, JSEvent_IAP_4, JSEvent_IAP_5, JSEvent_ShowBanner, JSEvent_HideBanner, JSEvent_UpdateProgram
	};

	static {
		System.loadLibrary("xml2");
		System.loadLibrary("Box2D");
		System.loadLibrary("OpenAL");
		System.loadLibrary("PVRT");
		System.loadLibrary("JSCore");
	}

}
