/*
 * Hosts the game: it puts a GL2JNIView full-screen in the main layout, may overlay an ad banner,
 * and forwards touches, accelerometer tilt, back presses and pause or resume to the native library
 * through GL2JNILib. Native code talks back through an event queue that a Timer drains every
 * second in processEvent, which turns codes into screen-on flags, a store link, banner toggles or
 * purchase requests. Purchases go through the bound Play billing service: iap starts the buy flow,
 * onActivityResult reads the product id, and FinishIAP credits coins or removes ads. The ShowAds
 * preference and bShowAds keep ad removal across launches.
 */
package com.evrenor.pipeglider.free;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GL2JNIActivity extends Activity implements SensorEventListener {
	GL2JNIView	mView;
	AdView mAdView;
	IabHelper mHelper;
	String TAG = "PGActivity";
	String SKU_T1 = "pgf_t1";
	String SKU_T2 = "pgf_t2";
	String SKU_T4 = "pgf_t4";
	String SKU_T6 = "pgf_t6";
	String SKU_T10 = "pgf_t10";
	String SKU_ADS = "no_ads";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	
	/**
	 * Request code that onActivityResult matches to recognise the result of the purchase screen
	 * launched in iap.
	 */
	int IAP_REQUEST_CODE = 100101;
	/**
	 * Set and cleared only by mServiceConn; it stays null until the bind in onCreate connects, and
	 * iap does nothing while it is null.
	 */
	IInAppBillingService mService;
	/**
	 * Created in onCreate and cancelled in onDestroy, so onDestroy relies on onCreate having run.
	 */
	Timer mTimer;
	
	/**
	 * Tells native code that ads are gone, then hides the banner while bShowAds is still true,
	 * because ShowBanner ignores every call once it is false. Last, it stores the choice so that
	 * onCreate skips creating the AdView on later launches.
	 */
	public void RemoveAds()
	{
		GL2JNILib.removeAds();
		ShowBanner(false);
		bShowAds = false;
		getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ShowAds", false).commit();	
	}

	public void ShowBanner(boolean bShow)
	{
		// Returning early once ads are off also keeps this from touching mAdView, which onCreate
		// never creates when the stored preference is false.
		if(bShowAds == false) return;
		if(bShow)
		{
			Log.e("PGActivity", "ShowBanner");
			mAdView.setVisibility(AdView.VISIBLE);
			// A fresh ad request is loaded every time the banner is shown.
			mAdView.loadAd(new AdRequest());
		}
		else
		{
			
			Log.e("PGActivity", "HideBanner");
			mAdView.setVisibility(AdView.GONE);
		}
	}
	
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	       Log.e(TAG, "mService Disconnected");

	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	       Log.e(TAG, "mService Connected");

	   }
	};
	
	  
	@Override
	public void onDestroy() 
	{
		Log.w("PGActivity", "OnDestroy");
		// mServiceConn is assigned when the activity is constructed, so this check always passes
		// and the binding made in onCreate is always released.
		if(mServiceConn != null)
			unbindService(mServiceConn);
		// mAdView is null when ads were already off at launch.
		if(mAdView != null)
			mAdView.destroy();
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle icicle) 
	{
		Log.w("PGActivity", "OnCreate");
		
		
		// The bind is asynchronous, so purchases asked for before onServiceConnected runs are
		// skipped by iap.
		Intent serviceIntent = 
		new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		
		super.onCreate(icicle);

		setContentView(R.layout.activity_main);
		

	    // Find the parent layout for surface view
		FrameLayout layout = findViewById(R.id.layout_main);
	    // Define the layout parameters
	    FrameLayout.LayoutParams surfaceParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
	    		FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
	    
		mView = new GL2JNIView(getApplication());

		layout.addView(mView, surfaceParam);

		// Defaults to true, so ads show until RemoveAds has stored false.
		boolean showAdsPreference = getPreferences(Context.MODE_PRIVATE).getBoolean("ShowAds", true);
	    // The banner is added after mView to the same FrameLayout, so it is drawn over the game
	    // surface at the top right. Otherwise native code is told that ads are off and bShowAds is
	    // cleared.
	    if(showAdsPreference)
	    {
	        // Create an ad.
	        mAdView = new AdView(this, AdSize.BANNER, "c30bc46031ce4bce");
	        mAdView.setTag("AdMob");

	        // Find the parent layout for the ad
	        FrameLayout layoutAd = findViewById(R.id.layout_main);
	        // Define the layout parameters
	        FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
	        // Add view into the layout
	        layoutAd.addView(mAdView, adParam);
	    }
	    else
	    {
	    	GL2JNILib.removeAds();
	    	bShowAds = false;
	    }

		  sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		  // Poll native events once per second on the UI thread
		  mTimer = new Timer();
          // The first run comes after one second. TimerTask runs on the Timer's own thread, so
          // processEvent is posted to the UI thread, where window flags, views and activity
          // launches must be handled.
          mTimer.schedule(new TimerTask() {
           @Override
           public void run() {
                 runOnUiThread(new Runnable() {

                 @Override
                 public void run() {
                	 processEvent();
	               }
	            });
	         }
	     }, 1000, 1000);	

	}
	
	/**
	 * Maps a bought SKU to an action: the five coin SKUs pass 1 to 5, in field order, to addCoin,
	 * no_ads removes ads, and any other SKU is ignored. For example, pgf_t6 leads to addCoin(4).
	 */
	public void FinishIAP(String sku) 
	{
		Log.e(TAG, "FinishIAP" + sku);
		if(sku.equals(SKU_T1)){
			GL2JNILib.addCoin(1);
		}
		else if(sku.equals(SKU_T2)){
			GL2JNILib.addCoin(2);
		}
		else if(sku.equals(SKU_T4)){
			GL2JNILib.addCoin(3);
		}
		else if(sku.equals(SKU_T6)){
			GL2JNILib.addCoin(4);
		}
		else if(sku.equals(SKU_T10)){
			GL2JNILib.addCoin(5);
		}
		else if(sku.equals(SKU_ADS)){
			RemoveAds();  
		}
	}

	
     /**
      * Asks the billing service, API version 3 with type inapp, for a buy intent. On OK it
      * launches the purchase screen, whose result returns through onActivityResult with
      * IAP_REQUEST_CODE. When the item is already owned, only the ads SKU is finished here, so an
      * owned ad removal is applied again. Other response codes do nothing, and remote or send
      * errors are only printed.
      */
     void iap(String sku){
		 if(mService != null)
		 {
		   try {	   
		       Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku,"inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		       int response = buyIntentBundle.getInt("RESPONSE_CODE");
		       
		       Log.e("TAG", "Service Response Code " + response);
		       
		       if( response == BILLING_RESPONSE_RESULT_OK)
		       {
			       PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			       startIntentSenderForResult(pendingIntent.getIntentSender(),
			       IAP_REQUEST_CODE, new Intent(), 0, 0,
			                   0);
		       }
		       else if(response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
		       {
		    	   if (sku == SKU_ADS) {
		    		   FinishIAP(sku);
		    	   }		    	   
		       }
		   } catch (RemoteException e) {
		       e.printStackTrace();
		   } catch (IntentSender.SendIntentException e) {
		       e.printStackTrace();
		   }
		 }
     }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IAP_REQUEST_CODE) {
            // purchaseData is JSON, and only its productId is read below.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only RESULT_OK credits the purchase; a cancelled flow leaves the game unchanged.
            if (resultCode == RESULT_OK) {
                try {
                	JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					FinishIAP(sku);
              
                	
                }
                catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
    }

    // Drains and handles all events queued by the native side
    public void processEvent()
    {
        // Popping continues until native code returns 0, so every queued event is handled in one
        // timer tick. Codes with no case reach default and are dropped.
        loop:
            while (true) {
                    int event = GL2JNILib.popEvent();
                    switch(event) {
                    case 0:
                            break loop;
                    case 3:
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                    case 4:
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            break;
                    case 18:
                		    // Builds this app's own Play Store page from its package name.
                		    String appName = this.getPackageName();

                		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                            break;
                    // Both codes start the ad-removal purchase.
                    case 8: // remove ads;
                    case 9: // remove ads;
                    {
                    	iap(SKU_ADS);
                    } break;
                    case 11: // Coin 1
                    {
                    	iap(SKU_T1);
                    } break;
                    case 12: // Coin 2
                    {
                    	iap(SKU_T2);
                    } break;
                    case 13: // Coin 3
                    {
                    	iap(SKU_T4);
                    } break;
                    case 14: // Coin 4
                    {
                    	iap(SKU_T6);
                    } break;
                    case 15: // Coin 5
                    {
                    	iap(SKU_T10);
                    } break;
                    case 16: // ShowBanner
                    {
                    	ShowBanner(true);
                    } break;
                    case 17: // HideBanner
                    {
                    	ShowBanner(false);
                    } break;
                    default:
                    }
            }
    }


	@Override
	public void onBackPressed() {
		// Back never finishes the activity here; the native side decides what back does.
		GL2JNILib.back();
	}

	@Override
	protected void onPause() {
		Log.e("PGActivity", "onPause");
		// Native code is paused before the view, and the accelerometer listener is removed so no
		// tilt arrives while paused; load(false) goes to native last.
		GL2JNILib.pause(true);
		mView.onPause();
		sensorManager.unregisterListener(this);
		GL2JNILib.load(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.e("PGActivity", "onResume");
		// Undoes onPause: native code is unpaused, the view resumed and the accelerometer
		// registered again at game rate.
		GL2JNILib.pause(false);
		mView.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);		
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.e("PGActivity", "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e("PGActivity", "onStop");
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// DOWN and MOVE both report the finger as pressed and UP reports release; other actions,
		// such as CANCEL, are not forwarded. Coordinates are raw view pixels.
		if (action == MotionEvent.ACTION_DOWN) {
			GL2JNILib.touch(event.getX(), event.getY(), true);
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			GL2JNILib.touch(event.getX(), event.getY(), true);
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			GL2JNILib.touch(event.getX(), event.getY(), false);
		}
		return super.onTouchEvent(event);
	}

	private SensorManager sensorManager;
	/**
	 * Cleared when ads are removed during this run or were off at launch; ShowBanner checks it.
	 */
	private boolean bShowAds = true;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// implement the default method.
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		 //check sensor type
		 if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
		 return;
		 }

		 // assign directions
		 final double valueX = event.values[0];
		 final double valueY = event.values[1];
		 final double valueZ = event.values[2];

		 // only the tilt along the screen's horizontal axis is passed, as y
		 double x = 0, y = 0, z = 0; 
		Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int rotation = display.getRotation();
		// Takes the device axis that lies along the screen's width for the current rotation and
		// flips its sign so the same on-screen tilt keeps the same sign. For example, at
		// ROTATION_90 a values[1] of 4.9 gives y = -4.9.
		switch (rotation) {
			case Surface.ROTATION_0:
				y = valueX;
				break;
			case Surface.ROTATION_90:
				y = -valueY;
				break;
			case Surface.ROTATION_270:
				y = valueY;
				break;
			case Surface.ROTATION_180:
				y = -valueX;
				break;
				
	    }		 

		  // Dividing by 10 scales gravity of about 9.8 m/s² to about 1, so the 4.9 example reaches
		  // native code as -0.49. x and z always stay 0.
		  double d = 10.0f;
		GL2JNILib.accel(x/d, y/d, z/d);
		
	}
}
