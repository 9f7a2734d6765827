// Stand-in for the store's billing service: every purchase is answered unpaid (the user cancelled).
package com.android.vending.billing;

import android.os.Bundle;

public class UnpaidInAppBillingService extends IInAppBillingService.Stub {
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// All arguments are ignored and no BUY_INTENT is ever returned.
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
		return answer;
	}
}
