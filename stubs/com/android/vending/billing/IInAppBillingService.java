// Stand-in for the store's billing service interface, with the one call the game makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		// The service runs in this process, so its binder is the service itself
		public static IInAppBillingService asInterface(IBinder obj) {
			// Remote binders give null here; generated stubs wrap them in a proxy.
			return obj instanceof IInAppBillingService ? (IInAppBillingService) obj : null;
		}
	}
}
