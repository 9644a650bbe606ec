/*
 * Turns the SMS sent-result broadcast into a handler message. On success it passes the order
 * number and mode from the intent extras as message 5; on failure it sends message 2.
 */
package com.lanveria.entity.pay.vogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

/**
 * 处理短信成功发送的广播
 */
public class VoginMessageReciver extends BroadcastReceiver {
	/**
	 * onReceive reads the extras with literal keys that match these constants.
	 */
	public static final String KEY_PODER = "porder"; // 订单号
	public static final String KEY_PMODE = "pmode";
	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is Activity.RESULT_OK, set on the sent intent when the radio accepted the part; a
		// multi-part message triggers this once per part.
		if (getResultCode() == -1) { // 表示发送成功
			
			 if(intent != null) {
				Bundle bundle = intent.getExtras();
				final String porder =  bundle.getString("porder");
				String  pmode = bundle.getString("pmode");

				// 处理发送成功的消息。
				if(!TextUtils.isEmpty(porder) && VoginFMMPay.smsPayhander != null) {
						Message msg = new Message();
						// Message 5 carries "orderId" and "pmode" in its data bundle.
						msg.what = 5;
						Bundle data = new Bundle();
						data.putString("orderId", porder);
						data.putString("pmode", pmode);
						msg.setData(data);
						VoginFMMPay.smsPayhander.sendMessage(msg);
				}
		      }
			
		} else if (VoginFMMPay.smsPayhander != null) {
			// Any non-OK send result reports failure as message 2.
			VoginFMMPay.smsPayhander.sendEmptyMessage(2);	
		}
	}

}
