/*
 * Pays through Alipay's external secure-pay plugin and reports results to Lua as "payResult"
 * events. startAlixPay first checks for the plugin with MobileSecurePayHelper and then validates
 * the partner config. It builds and RSA-signs the order string and passes it to MobileSecurePayer
 * with mHandler and RQF_PAY. mHandler takes RQF_PAY messages whose obj is the result string,
 * parses resultStatus and checks the signature with ResultChecker before sending ret 0 or 1.
 * CANCEL_PAY messages send ret 1.
 */
package com.lanveria.entity.pay.alixpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.util.BaseDialog;
import com.lanveria.made.AppActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlixPay {
	public static final int CANCEL_PAY = 4097;
	private static AlixPay mInstance = null;
	private ProgressDialog mProgress = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * messages are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;

				switch (msg.what) {
				case AlixId.RQF_PAY: {
					closeProgress();
					try {
						String memo = "memo=";
						int imemoStart = strRet.indexOf("memo=");
						imemoStart += memo.length();
						int imemoEnd = strRet.indexOf(";result=");
						strRet.substring(imemoStart, imemoEnd);

						// Example: for "resultStatus={9000};memo=..." the start is 0+14=14, the
						// "};memo=" marker is at 18, and substring(14,18) gives "9000".
						String resultStatus = "resultStatus={";
						int iresultStatus = strRet.indexOf(resultStatus);
						iresultStatus += resultStatus.length();
						int imemo = strRet.indexOf("};memo=");

						// If "};memo=" is missing, resultStatus keeps its prefix text, which never
						// equals "9000", so the payment counts as failed.
						if (iresultStatus == -1 || imemo == -1) {
						} else {
							resultStatus = strRet.substring(iresultStatus, imemo);
						}

						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();

						// 1: signature check failed, 2: signature check passed
						if (retVal == 1) {
							BaseDialog.showMessage(mActivity.getResources()
									.getString(R.string.check_sign_failed));
							payResultCallLua("{\"ret\":1}");
						} else if (retVal == 2 && resultStatus.equals("9000")
								&& "true".equals(resultChecker.getSuccess())) {
							BaseDialog.showMessage(mActivity.getResources()
									.getString(R.string.xpay_success));
							payResultCallLua("{\"ret\":0}");
						} else {
							BaseDialog.showMessage(mActivity.getResources()
									.getString(R.string.xpay_fail));
							payResultCallLua("{\"ret\":1}");
						}
					} catch (Exception e) {
						BaseDialog.showMessage(mActivity.getResources()
								.getString(R.string.alixpay_erro));
					}

					break;
				}
				// A cancel message reports failure to Lua without any dialog.
				case AlixPay.CANCEL_PAY:
					payResultCallLua("{\"ret\":1}");
					break;
				}

				super.handleMessage(msg);

			} catch (Exception e) {
			}
		}
	};

	/**
	 * Turns a dialog cancel into a back-key press on the given activity, passing a null KeyEvent.
	 */
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	public static AlixPay instance() {
		if (null == mInstance) {
			mInstance = new AlixPay();
		}
		return mInstance;
	}

	/**
	 * Order JSON saved by startAlixPay and parsed by getOrderInfo.
	 */
	private String kalixpay;

	/**
	 * Set from the JSON "pmode" integer during getOrderInfo.
	 */
	private int pmode;

	/**
	 * Set from the JSON "porder" value during getOrderInfo.
	 */
	private String orderid;
	private Activity mActivity;

	public AlixPay() {
		mActivity = Game.mActivity;
	}

	/**
	 * When detectMobile_sp returns false, this method does nothing further and sends no Lua event.
	 */
	public void startAlixPay(String kalixpay) {
		this.kalixpay = kalixpay;
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mActivity,
				mHandler);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			if (!checkInfo()) {
				BaseDialog.showDialog(
						mActivity,
						mActivity.getResources().getString(R.string.pay_hint),
						mActivity.getResources().getString(
								R.string.partner_missing));
			} else {
				try {
					String orderInfo = getOrderInfo();
					if (orderInfo == null) {
						BaseDialog.showDialog(
								mActivity,
								mActivity.getResources().getString(
										R.string.pay_hint),
								mActivity.getResources().getString(
										R.string.market_parameter_erro),
								android.R.drawable.ic_dialog_alert);
					} else {
						String signType = getSignType();
						String strsign = sign(signType, orderInfo);
						strsign = URLEncoder.encode(strsign);
						// Result looks like
						// partner="..."&...&notify_url="..."&sign="<encoded>"&sign_type="RSA".
						String info = orderInfo + "&sign=\"" + strsign + "\"&"
								+ getSignType();
						MobileSecurePayer msp = new MobileSecurePayer();
						// 执行插件进行支付，最后一个参数传递当前的上下文
						msp.pay(info, mHandler, AlixId.RQF_PAY,
								AppActivity.mActivity);
					}
				} catch (Exception ex) {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.check_sign_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Builds quoted key=value pairs joined with & from porder, pname, udesc, pamount and
	 * notify_url, using the key seller for the seller id. A JSONException leaves the fields after
	 * the missing key null.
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
			strOrderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";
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
			orderid = jsonResult.getString("porder");
			String notify_url = jsonResult.getString("notify_url");
			strOrderInfo += "notify_url=" + "\"" + notify_url + "\"";
			// getInt throws when pmode is absent or not numeric; the exception is caught after the
			// order string is already complete.
			pmode = jsonResult.getInt("pmode");
		} catch (JSONException e) {
		}

		// Null is returned when any of order number, subject, amount or body is null or empty.
		if (out_trade_no == null || 0 >= out_trade_no.length()
				|| subject == null || 0 >= subject.length() || total_fee == null
				|| 0 >= total_fee.length() || body == null || 0 >= body.length()) {
			strOrderInfo = null;
		}

		return strOrderInfo;
	}

	/**
	 * The signType argument is not read; content is always signed with Rsa.sign and the merchant
	 * private key.
	 */
	String sign(String signType, String content) {
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}

	String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	String getCharset() {
		return "charset=\"" + "utf-8" + "\"";
	}

	/**
	 * Both partner and seller must be non-null and non-empty.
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
	 * Raises the event on the Lua thread through runOnLuaThread rather than on the handler's
	 * thread.
	 */
	private void payResultCallLua(final String ret){
		AppActivity.mActivity.runOnLuaThread(new Runnable(){
			public void run(){
				HandlerManager.getHandlerManager().luaCallEvent("payResult", ret);
			}
		});
	}
}
