package com.lanveria.entity.pay.skymobi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.ehoo.paysdk.R;
import com.skymobi.pay.sdk.SkyPayServer;
import com.skymobi.pay.sdk.SkyPaySignerInfo;

import org.json.JSONObject;

/**
 * Sky payment flow. The result handler gets message 5 with orderId and pmode on success, and 2 on
 * any failure.
 */
public class SkymobiPay{
	private static final String ORDER_INFO_PAY_METHOD = "payMethod";
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";
	
	private Activity mActivity = null;
	private static SkyPayServer mSkyPayServer = null;
	private static String mOrderInfo = null;
	
	private String orderid;
	private String pmode;
	private Handler mResultHandler;
	
	/**
	 * Receives 1 or 2 from payhandle. Here pmode is put as a string, not an int.
	 */
	public Handler mPayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 支付成功
			{
				Message message = new Message();
	    		message.what = 5;
	    		Bundle mbundle=new Bundle();
	    		mbundle.putString("orderId", orderid);
	    		mbundle.putString("pmode", pmode);
	    		message.setData(mbundle);
				mResultHandler.sendMessage(message);
			}
				break;
				
			case 2:{ 
				mResultHandler.sendEmptyMessage(2);
			}
				break;
			}
		}
	};
	
	/**
	 * Field initializers run in declaration order, so mPayHandler is already set here; declaring
	 * this above it would pass null.
	 */
	private payhandle  mHandle = new payhandle(mPayHandler);
	
	public SkymobiPay(Handler handler){
		mResultHandler = handler;
		mActivity = AppActivity.mActivity;
	}
	
	public void startPay(String data){
		try{
			JSONObject jsonObject = new JSONObject(data);
			// Missing keys default to "", which pay() then rejects with message 2.
			orderid = jsonObject.optString("porder", "");
			pmode = jsonObject.optString("pmode", "");
			
			String merchantPasswd = jsonObject.optString("merchantPasswd", "");
			String merchantId = jsonObject.optString("merchantId", "");
			String appId = jsonObject.optString("appId", "");
			String payPointNum = jsonObject.optString("payPointNum", "");
			// price arrives in whole units and is multiplied by 100, e.g. "6" becomes "600". A
			// missing price gives "0" and passes the check. A non-integer throws and is reported
			// as message 2.
			String price = "" + Integer.parseInt(jsonObject.optString("price", "0")) * 100;
			String systemId = jsonObject.optString("systemId", "");
			String channelId = jsonObject.optString("channelId", "");
			String orderDesc = jsonObject.optString("orderDesc", "");
			pay(merchantPasswd,merchantId,appId,payPointNum,price,systemId,channelId,orderDesc);
		} catch (Exception e){
			mResultHandler.sendEmptyMessage(2);
		}
	}
	public void pay(String merchantPasswd,String merchantId,String appId,String payPointNum,String price,
			String systemId, String channelId, String orderDesc){
		// Any empty field fails the order before the SDK is touched.
		if ((merchantPasswd==null || merchantPasswd.isEmpty())
			|| (merchantId==null || merchantId.isEmpty())
			|| (appId==null || appId.isEmpty())
			|| (payPointNum==null || payPointNum.isEmpty())
			|| (price==null || price.isEmpty())
			|| (systemId==null || systemId.isEmpty())
			|| (channelId==null || channelId.isEmpty())
			|| (orderDesc==null || orderDesc.isEmpty()))
		{
			mResultHandler.sendEmptyMessage(2);
			return;
		}
			
		// 必须要有的实例
		mSkyPayServer = SkyPayServer.getInstance();
		// 初始化业务服务，不能少
		int initResult = mSkyPayServer.init(mHandle);
		// Only an init result of 0 goes on to signing and payment.
		if (initResult == 0) {
			if ((merchantId != null) && (merchantPasswd != null)) {
				String appName = mActivity.getResources().getString(R.string.app_name);
				// 签名信息
				SkyPaySignerInfo signerInfo = new SkyPaySignerInfo();
				// 商户密码
				signerInfo.setMerchantPasswd(merchantPasswd);
				// 商户Id
				signerInfo.setMerchantId(merchantId);
				// 应用Id
				signerInfo.setAppId(appId);
				// 应用名
				signerInfo.setAppName(appName);
				// 应用版本
				signerInfo.setAppVersion(""+(Game.versionCode==0?1:Game.versionCode)+"");
				// 支付方式
				signerInfo.setPayType("3");
				// 价格
				signerInfo.setPrice(price);
				// 订单号
				signerInfo.setOrderId(orderid);
				// 获取签名串
				String signInfo = mSkyPayServer.getSignOrderString(signerInfo);
				// Example:
				// payMethod=sms&systemId=S&channelId=C&payPointNum=P&gameType=2&orderDesc=D&,
				// followed by the signed string.
				String orderInfoTemp = ORDER_INFO_PAY_METHOD
						+ "=sms" + "&" + ORDER_INFO_SYSTEM_ID + "="
						+ systemId + "&" + ORDER_INFO_CHANNEL_ID + "="
						+ channelId+ "&" + ORDER_INFO_PAY_POINT_NUM + "="
						+ payPointNum + "&" + ORDER_INFO_GAME_TYPE + "="
						+ "2" + "&" + ORDER_INFO_ORDER_DESC + "="
						+ orderDesc + "&" + signInfo;
				// 完成订单信息填充
				mOrderInfo = orderInfoTemp;
				// 调用支付接口
				int payResult = mSkyPayServer.startActivityAndPay(mActivity, mOrderInfo);
				// A nonzero return means payment did not start. Otherwise the final result arrives
				// later through mHandle.
				if(payResult != 0){
					mResultHandler.sendEmptyMessage(2);
				}
			}else{
				mResultHandler.sendEmptyMessage(2);
			}
		}else{
			mResultHandler.sendEmptyMessage(2);
		}
	}

}
