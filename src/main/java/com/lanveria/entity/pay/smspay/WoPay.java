/*
 * Starts an SMS carrier payment through the imported SDK's Utils singleton and relays the outcome
 * to a caller-supplied Handler. smsPay parses the order JSON, initialises the SDK once, sets base
 * info and requests the payment. The SDK later calls UnipayResult.PayResult, which reads the
 * orderid, pmode and mHandler fields that smsPay stored, so a second smsPay before the first
 * result arrives overwrites them.
 */
package com.lanveria.entity.pay.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;

public class WoPay {

	private Handler mHandler = null;
	public String orderid = null;
	private static WoPay mInstance = null;			// 用于获取WoPay实例的变量




	
	public static WoPay instance()				//单例
	{
		if (mInstance == null)
		{
			mInstance = new WoPay();
		}
		return mInstance;
	}	

	private String pmode;
	private boolean hasInit = false;
	
	public void smsPay(Handler handler, String jsonOrder) {
		mHandler = handler;
		try {
			// Every key below is read with getString, so a missing key throws JSONException and
			// the handler gets message 2 instead of a pay request.
			JSONObject jsonResult = new JSONObject(jsonOrder);
			
			orderid = jsonResult.getString("porder");
			pmode = jsonResult.getString("pmode");
			String appid = jsonResult.getString("appid");
			String cpCode = jsonResult.getString("cpCode");
			String cpId = jsonResult.getString("cpId");	//cp id
			String vacCode = jsonResult.getString("vacCode");//商品代码
			String customCode = jsonResult.getString("customCode");
			String callBackUrl = jsonResult.getString("callBackUrl");	//应用回调地址
			String pname = jsonResult.getString("pname");
			String pamount = jsonResult.getString("pamount");
	
			String company = Game.mActivity.getResources().getString(R.string.company);
			String phone = Game.mActivity.getResources().getString(R.string.service_tel);
			
			String game = Game.mActivity.getResources().getString(com.ehoo.paysdk.R.string.app_name);			
			// init runs only on the first call; later orders reuse the SDK state and the appid and
			// cp values of that first order.
			if (!hasInit ) {
				Utils.getInstances().init(Game.mActivity,appid,cpCode,cpId,company,phone,game,new UnipayResult());
				hasInit = true;
			}
			Utils.getInstances().setBaseInfo(Game.mActivity,true,false,callBackUrl);
			// 订单号超过24位时只取最后24位
			String order = orderid;
			int len = orderid.length();
			// Example: a 30-character orderid keeps characters 6 to 29, the last 24.
			if (len > 24) {
				order = orderid.substring(len - 24, len);
			}
			Utils.getInstances().pay(Game.mActivity,vacCode ,customCode,pname,pamount,order,"uid", Utils.VacMode.single,new UnipayResult());
		} catch (Exception e) {
			mHandler.sendEmptyMessage(2);
		}
	}
	
	class UnipayResult implements Utils.UnipayPayResultListener {
		@Override
		public void PayResult(String paycode, int flag, int arg2, String cpOrderId) {
			// Flag 1 sends what=5 with orderId and pmode in the bundle; flags 2 and 3 pass through
			// as empty messages with the same number; any other flag is dropped.
			switch (flag) {
			case 1:
				Message msg = new Message();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderid);	
				bundle.putString("pmode", pmode);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				break;
			case 2:
				mHandler.sendEmptyMessage(2);
				break;
			case 3:
				mHandler.sendEmptyMessage(3);
				break;
			default:
				break;
			}
		}
	}

}
