/*
 * Stand-in for the MM SMS purchase SDK (billing is not here): it answers unpaid.
 */
package mm.sms.purchasesdk;

import android.content.Context;

public class SMSPurchase {
	private static SMSPurchase instance;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appid, String appkey, int type) {
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
	}

	public void smsOrder(Context context, String paycode, OnSMSPurchaseListener listener, String data) {
	}
}
