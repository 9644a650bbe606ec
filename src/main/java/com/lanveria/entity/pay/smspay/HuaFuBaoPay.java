package com.lanveria.entity.pay.smspay;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.HuafubaoListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HuaFuBaoPay {
	private static final String LOG_TAG = "HuaFuBaoPay";
	private String orderid;
	private String pid;

	private Handler mHandler;

	public HuaFuBaoPay(Handler handler) {
		mHandler = handler;
	}

	public void smsPay(String data) {
		HuaFuBaoPayHelper mspHelper = new HuaFuBaoPayHelper(Game.mActivity);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			Huafubao huafubao = new Huafubao(Game.mActivity,
					new HuafubaoListener() {

						@Override
						public boolean onError(int number, String message) {
							// only error codes 5, 6 and 7 are shown to the user
							boolean isDone = false;
							switch (number) {
							case 1:
								isDone = false;
								break;
							case 2:
								isDone = false;
								break;
							case 4:
								isDone = false;
								break;
							case 5:
								isDone = true;
								break;
							case 6:
								isDone = true;
								break;
							case 7:
								isDone = true;
								break;
							}

							if (isDone) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										Game.mActivity);
								builder.setTitle("商户提示").setMessage(message)
										.setPositiveButton("确定", null);
								builder.create().show();
							}
							return isDone;
						}
					});
			addListener();
			huafubao.setRequest(getPayData(data), true);
		}
	}

	private void addListener() {
		HandlerManager.getHandlerManager().addEventListener(1225,
				new HandlerManager.EventFunc() {
					@Override
					public void run(Object data) {
						Intent intent = (Intent) data;
						int requestCode = intent.getExtras().getInt(
								"onRequestCode");
						int resultCode = intent.getExtras().getInt(
								"onResultCode");
						HandlerManager.getHandlerManager()
								.removeEventListeners(1225);
						onSMSPayResult(requestCode, resultCode, intent);

					}
				});
	}

	private void onSMSPayResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5554) {
			boolean succ = data.getExtras().getBoolean("succ");
			if (succ && orderid != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = orderid;
				mHandler.sendMessage(msg);
				orderid = null;
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}
	}

	private Map<String, String> getPayData(String data) {
		Map<String, String> map = null;
		try {
			JSONObject jsonResult = new JSONObject(data);
			orderid = jsonResult.getString("porder");
			pid = jsonResult.getString("pid");
			String amount = jsonResult.getString("pamount");
			amount = (amount == null ? "0" : amount);
			int pamount = Integer.parseInt(amount);
			String ptypeText = jsonResult.getString("ptype");
			ptypeText = (ptypeText == null ? "0" : ptypeText);
			int pType = Integer.parseInt(ptypeText);
			String pdesc = jsonResult.getString("pdesc");
			String merId = jsonResult.getString("merId");
			String goodsid = jsonResult.getString("goodsid");
			map = new HashMap<String, String>();
			map.put("merId", merId);
			map.put("goodsId", goodsid);
			map.put("orderId", orderid);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",
					Locale.CHINA);
			map.put("merDate", format.format(new Date()));
			int amountInFen = 100 * pamount;
			map.put("amount", amountInFen + "");
			map.put("merPriv", pid);
			map.put("expand", pType + "");
			map.put("goodsInf", pdesc);
		} catch (Exception e) {

		}
		return map;
	}
}
