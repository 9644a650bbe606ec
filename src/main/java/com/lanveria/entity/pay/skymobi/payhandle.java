package com.lanveria.entity.pay.skymobi;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * On message 1000 it parses the SDK result string and forwards 1 (success) or 2 (failure) to the
 * wrapped handler.
 */
public class payhandle extends Handler {
	private Handler mHandler;
	public payhandle(Handler handler){
		mHandler = handler;
	}
	public static final String STRING_MSG_CODE = "msg_code";

	public static final String STRING_ERROR_CODE = "error_code";

	public static final String STRING_PAY_STATUS = "pay_status";

	public static final String STRING_PAY_PRICE = "pay_price";

	public static final String STRING_CHARGE_STATUS = "3rdpay_status";

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			switch (msg.what) {
				// 支付返回码
				case 1000: {
					// 支付返回信息
					String retInfo = (String) msg.obj;

					Map<String, String> map = new HashMap<String, String>();
					// Splitting on both & and = gives alternating keys and values:
					// "msg_code=100&pay_status=102" yields four tokens. An odd token count throws
					// and is reported as 2.
					String[] spString = retInfo.split("&|=");
					int count = 0;
					while (count < spString.length) {
						map.put(spString[count], spString[count + 1]);
						count += 2;
					}

					// 来自短信平台的返回码
					int msgCode = Integer.parseInt(map.get(STRING_MSG_CODE));

					// msg_code 100 with pay_status 102 is success and 101 is failure. Other
					// statuses, or no pay_status, send nothing.
					if (msgCode == 100) {
						// 支付状态
						String paystatus = map.get(STRING_PAY_STATUS);
						if (paystatus != null) {
							int status = Integer.parseInt(paystatus);
							switch (status) {
								// 订单不存在
								case 101:
								{
									sendMsg(2);
								}
								break;

								// 订单已支付成功（已下发道具给用户）
								case 102:
								{
									sendMsg(1);
								}
								break;
							}
						}
					}else{
						sendMsg(2);
					}
				}
				break;
			}
		}
		catch (NumberFormatException e) {
			sendMsg(2);
		}
		catch (NullPointerException e) {
			sendMsg(2);
		}
		catch(Exception e){
			sendMsg(2);
		}
	}
	
	private void sendMsg(int num){
		Message message = new Message();
		message.what = num;
		mHandler.sendMessage(message);
	}
}
