package com.lanveria.entity.pay.smspay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.pay.hfbluoma.HFBLuoMa;
import com.lanveria.entity.pay.skymobi.SkymobiPay;
import com.lanveria.entity.pay.vogin.VoginFMMPay;
import com.lanveria.made.AppActivity;

public class SmsPay {

	public final static int SMS_PAY_SUCC = 1;
	public final static int SMS_PAY_FIALE = 2;
	public final static int SMS_PAY_CANCEL = 3;
	public final static int SMS_PAY_NOSUPPORT = 4;
	public final static int SMS_PAY_REPORT = 5;
	private String orderid;

	private static SmsPay mInstance = null;

	public static SmsPay instance() {
		if (mInstance == null) {
			mInstance = new SmsPay();
		}
		return mInstance;
	}

	public void startPay(int cmd, String data) {
		switch (cmd) {
		default:
			break;
		case HandlerManager.HANDLER_MOBILE_PAY:
			startMobilePay(data);
			break;
		case HandlerManager.HANDLER_HUAJIAN_PAY:
			startHuajianPay(data);
			break;
		case HandlerManager.HANDLER_WO_PAY:
			startWoPay(data);
			break;
		case HandlerManager.HANDLER_TELECOM_PAY:
			startTelecomPay(data);
			break;
		case HandlerManager.HANDLER_QIAN_CHI_PAY:
			startQianChiPay(data);
			break;
		case HandlerManager.HANDLER_HUA_FU_BAO_PAY:
			startHuaFuBaoPay(data);
			break;
		case HandlerManager.HANDLER_SKYMOBI_PAY:
			startSkymobiPay(data);
			break;
		case HandlerManager.HANDLER_FMM_PAY:
			startFMMPay(data);
			break;
	    case HandlerManager.HANDLER_HFB_LUOMA_PAY:
			startHFBLuoMaPay(data);
			break;
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SMS_PAY_SUCC:
				Bundle data = msg.getData();
				// QianChi and HuaFuBao hand the order id over as obj, the others in the Bundle.
				orderid = msg.obj != null ? (String) msg.obj : (String) data.get("orderId");
				IapResponse.instance().savePayInfo(SMS_PAY_SUCC, orderid,
						data.getString("pmode"));
				IapResponse.instance().onPayResponse("P", orderid, "",
						SMS_PAY_SUCC, data.getString("pmode"));
				payResultCallLua("{\"ret\":3}");
				Toast.makeText(Game.mActivity, R.string.pay_success, 2000)
						.show();
				break;
			case SMS_PAY_NOSUPPORT:
				break;
			case SMS_PAY_FIALE:
				payResultCallLua("{\"ret\":1}");
				Toast.makeText(Game.mActivity, R.string.pay_faile, 2000).show();
				break;
			case SMS_PAY_CANCEL:
				payResultCallLua("{\"ret\":2}");
				Toast.makeText(Game.mActivity, R.string.pay_cancel, 2000)
						.show();
				break;
			case SMS_PAY_REPORT:
				Bundle databuf = msg.getData();
				orderid = (String) databuf.get("orderId");
				IapResponse.instance().savePayInfo(0, orderid,
						databuf.getString("pmode"));
				IapResponse.instance().onPayResponse("P", orderid, "", 1,
						databuf.getString("pmode"));
				payResultCallLua("{\"ret\":0}");
				Toast.makeText(Game.mActivity, R.string.pay_success, 2000)
						.show();
				break;
			}
		}
	};

	private void startMobilePay(String data) {
		MobilePay mobile = new MobilePay(mHandler);
		mobile.smsPay(data);
	}

	private void startHuajianPay(String data) {
		HuaJianPay huajian = new HuaJianPay(mHandler);
		huajian.smsPay(data);
	}

	private void startWoPay(String data) {
		WoPay.instance().smsPay(mHandler, data);
	}

	private void startTelecomPay(String data) {
		TelecomPay telecomPay = new TelecomPay(mHandler);
		telecomPay.smsPay(data);
	}

	private void startQianChiPay(String data) {
		QianChiPay qianChiPay = new QianChiPay(mHandler);
		qianChiPay.smsPay(data);
	}

	private void startHuaFuBaoPay(String data) {
		HuaFuBaoPay huaFuBaoPay = new HuaFuBaoPay(mHandler);
		huaFuBaoPay.smsPay(data);
	}

	private void startSkymobiPay(String data) {
		SkymobiPay skymobiPay = new SkymobiPay(mHandler);
		skymobiPay.startPay(data);
	}

	private void startFMMPay(String data) {
		VoginFMMPay.pay(Game.mActivity, data, mHandler);
	}

	private void startHFBLuoMaPay(String data) {
		HFBLuoMa hfbLuoMa = new HFBLuoMa(mHandler);
		hfbLuoMa.smsPay(data);
	}

	private void payResultCallLua(final String ret) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("payResult",
						ret);
			}
		});
	}

}
