/*
 * Pays through the Alipay SDK's PayTask and reports the outcome to Lua as a "payResult" event.
 * startAlixPay stores the order JSON and checks the partner config. getOrderInfo then builds a
 * quoted key=value order string, which gets an RSA signature and sign type appended. PayTask.pay
 * runs on a new thread because it blocks. Success is judged only by the text resultStatus={9000}
 * in the result. A single lazily created instance captures Game.mActivity when it is constructed.
 */
package com.lanveria.entity.pay.alixjijianpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.alixpay.PartnerConfig;
import com.lanveria.entity.pay.alixpay.Rsa;
import com.lanveria.entity.pay.util.BaseDialog;
import com.lanveria.made.AppActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlixJiJianPay {
	public static final int CANCEL_PAY = 4097;
	private static AlixJiJianPay mInstance = null;
	private ProgressDialog mProgress = null;
	private String kalixpay;
	private Activity mActivity;

	public static AlixJiJianPay instance() {
		if (null == mInstance) {
			mInstance = new AlixJiJianPay();
		}
		return mInstance;
	}



	/**
	 * The activity is read once here, so the shared instance keeps whatever Game.mActivity was at
	 * the first instance() call.
	 */
	public AlixJiJianPay() {
		mActivity = Game.mActivity;
	}

	/**
	 * The JSON is kept in a field because getOrderInfo reads it from there, so it must be stored
	 * before that call.
	 */
	public void startAlixPay(String kalixpay) {
		this.kalixpay = kalixpay;
		if (!checkInfo()) {
			BaseDialog.showDialog(mActivity,
					mActivity.getResources().getString(R.string.pay_hint),
					mActivity.getResources().getString(R.string.partner_missing));
			return;
		}
		String orderInfo = getOrderInfo();
		if (orderInfo == null) {
			BaseDialog.showDialog(mActivity,
					mActivity.getResources().getString(R.string.pay_hint),
					mActivity.getResources().getString(R.string.market_parameter_erro),
					android.R.drawable.ic_dialog_alert);
			return;
		}
		final String info;
		try {
			// Signs the unsigned order string with the merchant private key; the one-argument
			// URLEncoder.encode uses the platform default charset.
			String strsign = URLEncoder.encode(Rsa.sign(orderInfo, PartnerConfig.RSA_PRIVATE));
			// Result looks like
			// partner="..."&...&_input_charset="utf-8"&sign="<encoded>"&sign_type="RSA".
			info = orderInfo + "&sign=\"" + strsign + "\"&" + getSignType();
		} catch (Exception ex) {
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.check_sign_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 极简版SDK的支付会阻塞，放到工作线程里
		new Thread(new Runnable() {
			public void run() {
				String result = new PayTask(mActivity).pay(info);
				// For example, a result holding resultStatus={9000} sends {"ret":0}, while
				// resultStatus={6001} or any other text sends {"ret":1}.
				payResultCallLua(result.contains("resultStatus={9000}") ? "{\"ret\":0}" : "{\"ret\":1}");
			}
		}).start();
	}

	/**
	 * Reads porder, pname, udesc, pamount and notify_url from the stored JSON and adds fixed
	 * service, payment_type and charset fields. Each value is wrapped in double quotes and the
	 * pairs are joined with &. getString throws on a missing key, leaving later fields null.
	 */
	private String getOrderInfo() {
		String strOrderInfo = null;
		String out_trade_no = null;
		String subject = null;
		String body = null;
		String total_fee = null;

		try {
			JSONObject jsonResult = new JSONObject(kalixpay);
			strOrderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
			strOrderInfo += "&";
			strOrderInfo += "seller_id=" + "\"" + PartnerConfig.SELLER + "\"";
			strOrderInfo += "&";
			out_trade_no = jsonResult.getString("porder");
			strOrderInfo += "out_trade_no=" + "\"" + out_trade_no + "\"";
			strOrderInfo += "&";
			subject = jsonResult.getString("pname");
			strOrderInfo += "subject=" + "\"" + subject + "\"";
			strOrderInfo += "&";
			body = jsonResult.getString("udesc");
			strOrderInfo += "body=" + "\"" + body + "\"";
			strOrderInfo += "&";
			total_fee = jsonResult.getString("pamount");
			strOrderInfo += "total_fee=" + "\"" + total_fee + "\"";
			strOrderInfo += "&";
			String notify_url = jsonResult.getString("notify_url");
			strOrderInfo += "notify_url=" + "\"" + notify_url + "\"";
			strOrderInfo += "&service=\"mobile.securitypay.pay\"";
			strOrderInfo += "&payment_type=\"1\"";
			strOrderInfo += "&_input_charset=\"utf-8\"";
		} catch (JSONException e) {
		}

		// Null is returned when any of order number, subject, amount or body is null or empty;
		// notify_url is not part of this check.
		if (out_trade_no == null || 0 >= out_trade_no.length()
				|| subject == null || 0 >= subject.length() || total_fee == null
				|| 0 >= total_fee.length() || body == null || 0 >= body.length()) {
			strOrderInfo = null;
		}

		return strOrderInfo;
	}

	String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	String getCharset() {
		return "charset=\"" + "utf-8" + "\"";
	}

	/**
	 * Both partner and seller must be non-null and non-empty before an order is built.
	 */
	private boolean checkInfo() {
		String partner = PartnerConfig.PARTNER;
		String seller = PartnerConfig.SELLER;
		if ((partner == null || 0 >= partner.length())
				|| (seller == null || 0 >= seller.length())) {
			return false;
		}

		return true;
	}

	/**
	 * Exceptions from dismiss are ignored, and the reference is cleared only after a dismiss that
	 * did not throw.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Called from the pay worker thread, so the event is posted to the Lua thread rather than
	 * raised directly.
	 */
	private void payResultCallLua(final String ret){
		AppActivity.mActivity.runOnLuaThread(new Runnable(){
			public void run(){
				HandlerManager.getHandlerManager().luaCallEvent("payResult", ret);
			}
			
		});
	}


}
