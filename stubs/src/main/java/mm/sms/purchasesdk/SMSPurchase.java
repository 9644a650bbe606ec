/*
 * Stand-in for the MM SMS purchase SDK (billing is not here): it answers unpaid.
 * smsInit finishes later on the main looper, as the SDK's does; smsOrder checks that init has
 * finished and that the app info and paycode are there, then answers through the listener.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int INIT_FAILED = 101;
	public static final int ORDER_NOT_INIT = 1100;
	public static final int ORDER_BAD_PAYCODE = 1101;
	public static final int ORDER_UNPAID = 1102;
	/** The code that a complete order gets: unpaid here (a test may set a paid one). */
	public static int answer = ORDER_UNPAID;

	private static SMSPurchase instance;
	private String appid;
	private String appkey;
	private boolean initialized;

	public static SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public void setAppInfo(String appid, String appkey, int type) {
		this.appid = appid;
		this.appkey = appkey;
		initialized = false;
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		final boolean ok = context != null && !TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initialized = ok;
				listener.onInitFinish(ok ? INIT_OK : INIT_FAILED);
			}
		});
	}

	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener,
			String data) {
		final int code = !initialized ? ORDER_NOT_INIT : TextUtils.isEmpty(paycode) ? ORDER_BAD_PAYCODE : answer;
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("OrderId", data);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, result);
			}
		});
	}
}
