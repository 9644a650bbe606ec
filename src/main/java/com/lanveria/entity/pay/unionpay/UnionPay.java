/*
 * Launches a card payment activity from order JSON and turns its returned XML into a result string
 * for the Lua side. startUnionPay parses the order, builds request XML through UnionPayUtil,
 * registers a one-shot "onNewIntent" listener and starts LoadingActivity. When the returning
 * intent arrives, onPayResult parses its XML and posts a code to mHandler, which shows a toast and
 * calls payResultCallLua. The singleton keeps orderid, pmode and mActivity across these steps, so
 * one payment's fields stay in place until the next startUnionPay replaces them.
 */
package com.lanveria.entity.pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.util.BaseDialog;
import com.lanveria.made.AppActivity;
import com.ralsadex.hyt.unionpay.plugin.activity.LoadingActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnionPay {

	private static UnionPay mInstance = null;

	private String payData = null;
	private Activity mActivity = null;
	private String orderid = null;
	private int pmode;

	/**
	 * Raw "isCardType" string from the order, "0" when absent; it is forwarded unchanged as the
	 * launch extra "isCreditCard".
	 */
	String isCardType;

	public final static int UNION_RESUL_SUCCESS = 1;
	public final static int UNION_RESUL_FAIL = 2;
	public final static int UNION_RESUL_NONSUPPORT = 3;
	public final static int UNION_RESUL_PARMS_ERRO = 4;

	/**
	 * Created in a field initialiser, so it binds to the Looper of the thread that first calls
	 * instance(). Each code shows a toast; success reports ret 0 and every other code reports ret
	 * 1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNION_RESUL_SUCCESS:
				BaseDialog.showMessage(mActivity.getResources().getString(R.string.xpay_success));
				payResultCallLua("{\"ret\":0}");
				break;
			case UNION_RESUL_FAIL:
				BaseDialog.showMessage(mActivity.getResources().getString(R.string.xpay_fail));
				payResultCallLua("{\"ret\":1}");
				break;
			case UNION_RESUL_NONSUPPORT:
				BaseDialog.showMessage(mActivity.getResources().getString(R.string.pay_nonsupport));
				payResultCallLua("{\"ret\":1}");
				break;
			case UNION_RESUL_PARMS_ERRO:
				BaseDialog.showMessage(mActivity.getResources().getString(R.string.market_parameter_erro));
				payResultCallLua("{\"ret\":1}");
				break;
			default:
				break;
			}
		}
	};

	public static UnionPay instance() // 单例
	{
		if (mInstance == null) {
			mInstance = new UnionPay();
		}
		return mInstance;
	}

	public UnionPay() {
		mActivity = AppActivity.mActivity;
	}

	/**
	 * 输入参数：需要解析的JSON字符串，解析出： orderid,pmode
	 * 
	 */
	public void startUnionPay(String data) {
		payData = data;
		try {
			JSONObject jsonResult = new JSONObject(payData);
			orderid = jsonResult.optString("porder","");	
			// An absent or non-numeric pmode makes parseInt throw, which lands in the catch below
			// and reports UNION_RESUL_NONSUPPORT rather than a parameter error.
			pmode = Integer.parseInt(jsonResult.optString("pmode",""));	
			String merchantId = jsonResult.optString("merchantId","");	
			String merchantOrderId = jsonResult.optString("merchantOrderId","");	
			String merchantOrderTime = jsonResult.optString("merchantOrderTime","");	
			String sign = jsonResult.optString("sign","");		
			String payResultUrl = " ";
			
			/**
			 * 网银交易和卡卡交易
			 * isCardType =1 是卡卡交易，
			 * isCardType=0 网银交易
			 * */
			isCardType = jsonResult.optString("isCardType", "0");
			// Example: pmode 12 with isCardType "1" becomes -12. A non-numeric isCardType throws
			// here and is reported like a bad pmode.
			if(Integer.parseInt(isCardType) == 1){
				//卡卡交易 支付方式ID乘以-1
				pmode = -pmode;
			}
		
			
			
			// payResultUrl is a single space, so it never fails this check; only the four JSON
			// fields decide between launching and UNION_RESUL_PARMS_ERRO.
			if (!"".equals(merchantId) && !"".equals(merchantOrderId) && !"".equals(merchantOrderTime) && !"".equals(payResultUrl) && !"".equals(sign)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("merchantId", merchantId);
				map.put("merchantOrderId", merchantOrderId);
				map.put("merchantOrderTime", merchantOrderTime);
				map.put("payResultUrl", payResultUrl);
				map.put("sign", sign);
				String xml = UnionPayUtil.getMessage(map);
				
				// 请注意ActivityName的值
				String className = Game.class.getName();
				Intent intent = new Intent(mActivity, LoadingActivity.class);
				Bundle xmlData = new Bundle();

				xmlData.putString("xml", xml);
				xmlData.putString("ActivityName", className);

				xmlData.putString("isCreditCard", isCardType);

				// 固定参数
				intent.putExtras(xmlData);
				// Registered before the activity starts, so the listener is already in place when
				// the result intent comes back.
				addListener();

				mActivity.startActivity(intent);
			} else {
				mHandler.sendEmptyMessage(UNION_RESUL_PARMS_ERRO);
			}

		} catch (Exception e) {
			mHandler.sendEmptyMessage(UNION_RESUL_NONSUPPORT);
		}
	}

	// 事件监听
	private void addListener() {
		HandlerManager.getHandlerManager().addEventListener("onNewIntent", new HandlerManager.EventFunc() {
			public void run(Object data) {
				Intent intent = (Intent) data;
				// The listener removes itself before handling, so it fires once per payment.
				HandlerManager.getHandlerManager().removeEventListeners("onNewIntent");
				onPayResult(intent);
			}
		});
	}

	/**
	 * 返回参数解析以及支付结果回调处理
	 **************************************** 
	 * 返回参数解析以及支付结果回调处理 
	 */
	private void onPayResult(Intent intent) {
		// 参数未作详细检查，需根据实际情况更改。商户可以有自己的方式来处理
		// intent不应该为空
		// 根据约定，loading放回的intent将包括已定义类型的数据
		// 解析returnedXml而输出的值
		if (intent == null)
			return;
		Bundle xmlData = intent.getExtras();
		if (xmlData == null)
			return;

		if (xmlData.getString("xml") == null)
			return;
		if (xmlData.getString("xml").length() <= 0)
			return;
		// 以上条件必须满足，否则直接退出

		String[] retrunPare = UnionPayUtil.strParseXML(xmlData.getString("xml"));
		// 判断返回数据是否为空
		if (retrunPare != null) {
			// strParseXML always returns a five-slot array, so the null check above always passes.
			// A respCode of "0000" is the only success; any other or missing code is a failure
			// carrying respDesc in msg.obj.
			if (retrunPare[3] != null && retrunPare[3].equals("0000")) {
				mHandler.sendEmptyMessage(UNION_RESUL_SUCCESS);
			} else {
				Message msg = new Message();
				msg.what = UNION_RESUL_FAIL;
				msg.obj = retrunPare[4];
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Raises the "payResult" event on the Lua thread through runOnLuaThread; ret is final so the
	 * Runnable can capture it.
	 */
	private void payResultCallLua(final String ret) {
		//回调到Lua
		
		AppActivity.mActivity.runOnLuaThread(new Runnable()
		{
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("payResult", ret);
			}
		});	
	}

}
