// Stand-in for the native engine behind GL2JNILib, as a Robolectric shadow: no library is loaded,
// each call keeps what it hands over, and popEvent drains the events that a caller raises.
package com.evrenor.pipeglider.free;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies in place of GL2JNILib's, so none of the engine's native work
 * happens.
 */
@Implements(GL2JNILib.class)
public class ShadowGL2JNILib {
	public static int width, height, frames, backPresses, adsRemoved;
	public static float touchX, touchY;
	/**
	 * Null until first called, so a test can tell a call with false from none.
	 */
	public static Boolean touchDown, paused, loaded;
	public static double accelX, accelY, accelZ;
	public static final List<Integer> coins = new ArrayList<Integer>();
	private static final ArrayDeque<Integer> events = new ArrayDeque<Integer>();

	// Stands in for loading the engine's native libraries
	@Implementation
	protected static void __staticInitializer__() {
	}

	// The events that the game would raise
	public static void raise(int... codes) {
		for (int code : codes)
			events.add(code);
	}

	@Implementation
	protected static void step() {
		frames++;
	}

	@Implementation
	protected static void init(int w, int h) {
		width = w;
		height = h;
	}

	@Implementation
	protected static void accel(double x, double y, double z) {
		accelX = x;
		accelY = y;
		accelZ = z;
	}

	@Implementation
	protected static void touch(float x, float y, boolean down) {
		touchX = x;
		touchY = y;
		touchDown = down;
	}

	@Implementation
	protected static void pause(boolean p) {
		paused = p;
	}

	@Implementation
	protected static int popEvent() {
		return events.isEmpty() ? 0 : events.poll();
	}

	@Implementation
	protected static void back() {
		backPresses++;
	}

	@Implementation
	protected static void load(boolean b) {
		loaded = b;
	}

	@Implementation
	protected static void removeAds() {
		adsRemoved++;
	}

	@Implementation
	protected static void addCoin(int coin) {
		coins.add(coin);
	}

	public static void reset() {
		width = height = frames = backPresses = adsRemoved = 0;
		touchX = touchY = 0;
		touchDown = paused = loaded = null;
		accelX = accelY = accelZ = 0;
		coins.clear();
		events.clear();
	}
}
