package com.lanveria.entity.pay.hfbluoma;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SmsUtil;
import com.lanveria.widget.HFBLuoMaDialog;

import org.json.JSONObject;

/**
 * Shows a confirm dialog for an SMS payment, sends the order SMS on confirm, and reports results
 * to the handler given at construction.
 */
public class HFBLuoMa{
    private String orderid;
    private int pmode;
    private Activity mActivity = null;
    private Handler mHandler;
	
	public HFBLuoMa(Handler mHandler){
		this.mHandler = mHandler;
		mActivity = AppActivity.mActivity;
	}	
    
    /**
     * Expects JSON with pmode, orderid, address, content, pamount, pname and feedbackPhone; bad
     * JSON or a missing key sends message 2 and no dialog is shown.
     */
    public void smsPay(String data) {
        try {
        	JSONObject jsonResult = new JSONObject(data);
        	pmode = jsonResult.getInt("pmode");
        	orderid = jsonResult.getString("orderid");
        	final String address = jsonResult.getString("address");
        	final String content = jsonResult.getString("content");
        	String pamount = jsonResult.getString("pamount");
        	String pname = jsonResult.getString("pname");
        	String feedbackPhone = jsonResult.getString("feedbackPhone");
            
        	String okText = Game.mActivity.getResources().getString(R.string.btn_ok);
            String cancelText = Game.mActivity.getResources().getString(R.string.btn_cancel);
            String msg = String.format(Game.mActivity.getResources().getString(R.string.hfb_luoma_pay_tips), pname, pamount, feedbackPhone);
            
            // The first runnable runs on confirm and sends content to address; the second runs on
            // cancel and sends message 3.
            HFBLuoMaDialog.show(Game.mActivity, pname, pamount + "元", new Runnable(){
				public void run() {
					sendSMS(content,address);
				}
            }, new Runnable(){
				public void run() {
					mHandler.sendEmptyMessage(3);
				}
            });
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
        }
    }
    public void sendSMS(String pContent,String pPhoneNumber) {
		SmsUtil.onSendSms(mActivity, pPhoneNumber, pContent, new SmsUtil.SendSmsCallBack(){
			@Override
			public void sendSuccesfully() {
			}

			@Override
			public void sendCancel() {
			}

			@Override
			public void sendFailed() {
			}
			
		});
		SmsUtil.onSendSms(mActivity, pPhoneNumber, pContent, new SmsUtil.SendSmsCallBack(){
			@Override
			public void sendSuccesfully() {
				// orderid is cleared after the first success report, so a repeated success
				// callback sends message 5 only once.
				if(orderid!=null){
					Message message = new Message();
		    		message.what = 5;
		    		Bundle mbundle=new Bundle();
		    		mbundle.putString("orderId", orderid);
		    		mbundle.putInt("pmode", pmode);
		    		message.setData(mbundle);
		    		mHandler.sendMessage(message);
		    		orderid = null;
					
				}
			}

			@Override
			public void sendCancel() {
				// The codes match smsPay: 3 means cancelled and 2 means failed.
				mHandler.sendEmptyMessage(3);
			}

			@Override
			public void sendFailed() {
				mHandler.sendEmptyMessage(2);
			}
			
		});
	}

}
