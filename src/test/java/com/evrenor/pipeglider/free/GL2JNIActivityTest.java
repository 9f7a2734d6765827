/*
 * Runs GL2JNIActivity under Robolectric, with ShadowGL2JNILib in place of the native engine, and
 * checks that engine events, input, lifecycle calls and store answers reach the right place. Each
 * test starts from a cleared shadow, and launch binds a fake billing service before the game
 * starts, then records the game so closeGames can destroy it. Events are queued with raise and
 * handled by calling processEvent directly. buy finishes a purchase by answering the activity's
 * purchase request.
 */
package com.evrenor.pipeglider.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidInAppBillingService;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {
	// A store that answers paid, which only the tests may do: 0 hands over a purchase, 7 says the item is owned
	static class PaidStore extends IInAppBillingService.Stub {
		final int response;
		/**
		 * The SKU of the latest buy request; buy echoes it back as productId so the activity
		 * credits that item.
		 */
		String sku;

		PaidStore(int response) {
			this.response = response;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			this.sku = sku;
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", response);
			// Only code 0 carries a BUY_INTENT, so only then does buy find a purchase request.
			if (response == 0)
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
						new Intent("com.android.vending.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}
	}

	static final List<ActivityController<GL2JNIActivity>> launched = new ArrayList<ActivityController<GL2JNIActivity>>();

	@Before
	public void resetEngine() {
		// The shadow keeps its values in static fields that outlive a test, so they are cleared
		// before each one.
		ShadowGL2JNILib.reset();
	}

	// Each game is closed, so that no game of another test drains the engine's events
	@After
	public void closeGames() {
		for (ActivityController<GL2JNIActivity> controller : launched)
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		launched.clear();
	}

	// The store is installed as on a phone, then the game is started
	static ActivityController<GL2JNIActivity> launch(IInAppBillingService.Stub store) {
		// Robolectric answers a bindService for an intent equal to this one with store as the
		// binder, so this must precede creation.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "BillingService"), store);
		// setup runs create, start, postCreate, resume and visible, so the layout is attached and
		// measured before a test inspects it.
		ActivityController<GL2JNIActivity> controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		launched.add(controller);
		return controller;
	}

	static GL2JNIActivity launch() {
		return launch(new UnpaidInAppBillingService()).get();
	}

	// The game raises the event, the timer drains it, and the store's purchase screen returns paid
	static void buy(GL2JNIActivity activity, PaidStore store, int event) {
		ShadowGL2JNILib.raise(event);
		// Called directly, so the event is handled before the purchase request is looked up.
		activity.processEvent();
		ShadowActivity shadow = shadowOf(activity);
		// The request code the activity used routes the result to its handler; the extra holds
		// only productId.
		shadow.callOnActivityResult(shadow.getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"" + store.sku + "\"}"));
	}

	@Test
	public void launchShowsGameAndBanner() {
		GL2JNIActivity activity = launch();
		FrameLayout layout = activity.findViewById(R.id.layout_main);
		assertTrue(layout.getChildAt(0) instanceof GL2JNIView);
		AdView banner = (AdView) layout.getChildAt(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		float density = activity.getResources().getDisplayMetrics().density;
		// AdSize.BANNER is 320 dp wide, so at density 2 the banner would be 640 pixels.
		assertEquals((int) (320 * density), banner.getWidth());
		// Right edge on the layout's right edge and top at 0 place the banner in the top-right
		// corner.
		assertEquals(layout.getWidth(), banner.getRight());
		assertEquals(0, banner.getTop());
		assertEquals(Boolean.FALSE, ShadowGL2JNILib.paused);
	}

	@Test
	public void buyingCoinsAddsEachTier() {
		PaidStore store = new PaidStore(0);
		GL2JNIActivity activity = launch(store).get();
		// Events 11 to 15 are bought in order, and each should hand its tier to addCoin, e.g.
		// event 13 gives 3.
		for (int event = 11; event <= 15; event++)
			buy(activity, store, event);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ShadowGL2JNILib.coins);
	}

	@Test
	public void removingAdsHidesBannerForGood() {
		PaidStore store = new PaidStore(0);
		GL2JNIActivity activity = launch(store).get();
		buy(activity, store, 8);
		assertEquals(1, ShadowGL2JNILib.adsRemoved);
		assertEquals(View.GONE, activity.mAdView.getVisibility());
		// The choice is kept under ShowAds in the activity's private preferences, which outlive
		// the activity.
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("ShowAds", true));

		// A second launch reads that preference, adds no banner and tells the engine again, so
		// adsRemoved goes to 2.
		FrameLayout layout = launch().findViewById(R.id.layout_main);
		assertEquals(1, layout.getChildCount());
		assertEquals(2, ShadowGL2JNILib.adsRemoved);
	}

	@Test
	public void ownedItemRemovesAdsOnlyWithoutPayment() {
		// Every request is answered 7, owned: no coin is added and ads are removed once, all
		// without a purchase screen.
		GL2JNIActivity activity = launch(new PaidStore(7)).get();
		ShadowGL2JNILib.raise(11, 9);
		activity.processEvent();
		assertTrue(ShadowGL2JNILib.coins.isEmpty());
		assertEquals(1, ShadowGL2JNILib.adsRemoved);
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void unpaidAnswerGrantsNothing() {
		GL2JNIActivity activity = launch();
		// Both ads (8) and coins (11) are asked for; code 1 must leave game, banner and purchases
		// as they were.
		ShadowGL2JNILib.raise(8, 11);
		activity.processEvent();
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertTrue(ShadowGL2JNILib.coins.isEmpty());
		assertEquals(0, ShadowGL2JNILib.adsRemoved);
		assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
	}

	@Test
	public void gameEventsReachScreenBannerAndStorePage() {
		GL2JNIActivity activity = launch();
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		ShadowGL2JNILib.raise(3, 99, 17);
		activity.processEvent();
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		assertEquals(View.GONE, activity.mAdView.getVisibility());

		ShadowGL2JNILib.raise(4, 16, 18);
		activity.processEvent();
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
		assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("com.evrenor.pipeglider.free", page.getData().getQueryParameter("id"));
	}

	@Test
	public void touchesReachTheEngine() {
		GL2JNIActivity activity = launch();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		boolean[] down = { true, true, false };
		for (int i = 0; i < actions.length; i++) {
			// Each event moves one pixel further, e.g. the MOVE lands at (101, 401), so a stale
			// value fails.
			activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100 + i, 400 + i, 0));
			assertEquals(100 + i, ShadowGL2JNILib.touchX, 0);
			assertEquals(400 + i, ShadowGL2JNILib.touchY, 0);
			assertEquals(down[i], ShadowGL2JNILib.touchDown);
		}
	}

	@Test
	public void tiltReachesTheEngineAlongTheScreen() {
		GL2JNIActivity activity = launch();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		// With the reading (1, 2, 3), the expected tilt is the reading along the screen's width
		// divided by ten: x at 0 gives 0.1, -y at 90 gives -0.2, -x at 180, y at 270.
		double[] tilts = { 0.1, -0.2, -0.1, 0.2 };
		for (int i = 0; i < rotations.length; i++) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotations[i]);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
			assertEquals(tilts[i], ShadowGL2JNILib.accelY, 1e-6);
			assertEquals(0, ShadowGL2JNILib.accelX + ShadowGL2JNILib.accelZ, 0);
		}
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] { 5, 5, 5 }).build());
		// A gyroscope event must be ignored, so accelY keeps 0.2 from ROTATION_270.
		assertEquals(0.2, ShadowGL2JNILib.accelY, 1e-6);
	}

	@Test
	public void backPauseAndResumeReachTheEngine() throws InterruptedException {
		ActivityController<GL2JNIActivity> controller = launch(new UnpaidInAppBillingService());
		controller.get().onBackPressed();
		assertEquals(1, ShadowGL2JNILib.backPresses);
		controller.pause();
		assertEquals(Boolean.TRUE, ShadowGL2JNILib.paused);
		assertEquals(Boolean.FALSE, ShadowGL2JNILib.loaded);
		controller.resume();
		assertEquals(Boolean.FALSE, ShadowGL2JNILib.paused);

		// Once the game is closed, its event timer no longer drains the engine
		controller.pause().stop().destroy();
		// Raised only after destroy, so if a timer were still running it would consume 16.
		ShadowGL2JNILib.raise(16);
		Thread.sleep(1500);
		// The sleep lets a leftover timer fire and idling runs what it posted; finding 16 still
		// queued shows none did.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16, GL2JNILib.popEvent());
	}

	@Test
	public void rendererDrivesTheEngine() {
		GL2JNIActivity activity = launch();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.mView, "mRenderer");
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		assertEquals(480, ShadowGL2JNILib.width);
		assertEquals(800, ShadowGL2JNILib.height);
		assertEquals(1, ShadowGL2JNILib.frames);
	}
}
