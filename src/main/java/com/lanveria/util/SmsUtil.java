package com.lanveria.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SmsUtil {

    public static final String LOG_TAG = "SMS";

    /** 发送成功 **/
    public static final int SMS_SUCCESS = 0;

    /** 短信正文为空 **/
    public static final int SMS_TEXT_IS_EMPTY = 1;

    /** 目标地址为空 **/
    public static final int SMS_DEST_ADDRESS_IS_EMPTY = 2;

    /** 短信发送失败 **/
    public static final int SMS_SEND_FAILED = 3;

    /**
     * A missing SMS app, or any other failure to start the activity, is ignored.
     */
    public static void openSMSList(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 通用的发送短信方法
     * 
     * @param act
     *            activity
     * @param jsonStr
     *            对方号码，短信内容{"phoneNum":string,"content":string}
     * @param callback
     *            lua回调方法名
     */
    public static void sendCommonSMS(final Activity act, final String jsonStr,
            final String callback) {

        try {
            // A missing phoneNum or content throws JSONException, which becomes the null callback.
            JSONObject jsonResult = new JSONObject(jsonStr);
            final String toPhone = jsonResult.getString("phoneNum");
            final String smsContent = jsonResult.getString("content");
            onSendSms(act, toPhone, smsContent, new SendSmsCallBack() {

                @Override
                public void sendSuccesfully() {
                    // The receiver runs on the main thread, so the Lua event is posted to the Lua
                    // thread. An empty string means success; null means failure, cancel or bad
                    // JSON.
                    Game.mActivity.runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            // 发送短信成功
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    callback, "");
                        }
                    });
                }

                @Override
                public void sendFailed() {
                    Game.mActivity.runOnLuaThread(new Runnable() {

                        @Override
                        public void run() {
                            // 发送短信失败
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    callback, null);
                        }
                    });
                }

                @Override
                public void sendCancel() {
                    Game.mActivity.runOnLuaThread(new Runnable() {

                        @Override
                        public void run() {
                            // 发送短信取消
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    callback, null);
                        }
                    });

                }
            });

        } catch (JSONException e) {
            Game.mActivity.runOnLuaThread(new Runnable() {

                @Override
                public void run() {
                    // 获得了错误的json{"phoneNum":,"content":}
                    HandlerManager.getHandlerManager().luaCallEvent(callback,
                            null);
                }
            });
        }
    }

    /**
     * 注册成功调用
     * 
     * @param register
     *            参数{"toPhone":号码，"smsContext":短信内容}
     */
    public static void sendSms(final Activity act, Object register) {

        try {
            // register must be a String holding toPhone and smsContext, otherwise the cast fails.
            // Every result goes to the fixed Lua event sendSmsByRegister.
            JSONObject jsonResult = new JSONObject((String) register);
            final String toPhone = jsonResult.getString("toPhone");
            final String smsContext = jsonResult.getString("smsContext");
            onSendSms(act, toPhone, smsContext, new SendSmsCallBack() {

                // The receiver runs on the main thread, so each result is posted to the Lua thread.
                @Override
                public void sendSuccesfully() {
                    Game.mActivity.runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    "sendSmsByRegister", "");
                        }
                    });
                }

                @Override
                public void sendFailed() {
                    Game.mActivity.runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    "sendSmsByRegister", null);
                        }
                    });

                }

                @Override
                public void sendCancel() {
                    Game.mActivity.runOnLuaThread(new Runnable() {
                        @Override
                        public void run() {
                            HandlerManager.getHandlerManager().luaCallEvent(
                                    "sendSmsByRegister", null);
                        }
                    });
                }
            });

        } catch (JSONException e) {
            HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister",
                    null);
        }
    }

    /**
     * 发短信
     * 
     * @param context
     * 
     * @param destinationAddress
     *            收信人电话号码
     * @param smsText
     *            短信正文
     * @return 状态码
     */
    public static int onSendSms(Context context, String destinationAddress,
            String smsText, final SendSmsCallBack cb) {
        // The address is checked before the text, so when both are empty SMS_DEST_ADDRESS_IS_EMPTY
        // is returned. In both early returns no receiver is registered and the callback hears a
        // failure at once.
        if (TextUtils.isEmpty(destinationAddress)) {
            if (cb != null) {
                cb.sendFailed();
            }
            return SMS_DEST_ADDRESS_IS_EMPTY;
        } else if (TextUtils.isEmpty(smsText)) {
            if (cb != null) {
                cb.sendFailed();
            }
            return SMS_TEXT_IS_EMPTY;
        } else {
            SmsManager smsManager = SmsManager.getDefault();

            // for receiver
            final String SENT_SMS_ACTION = "LANVERIA_NEW_DDZ_SENT_SMS_ACTION";
            Intent sentIntent = new Intent(SENT_SMS_ACTION);
            // The intent and request code are the same on every call, so each call gets an equal
            // PendingIntent; each receiver handles one report and then unregisters itself.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    sentIntent, 0);
            // register the Broadcast Receivers
            final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    context.unregisterReceiver(this);
                    // Only RESULT_OK counts as success. Every other code, including ones not
                    // listed here, goes to sendFailed.
                    switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        if (cb != null) {
                            cb.sendSuccesfully();
                        }
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    default:
                        if (cb != null) {
                            cb.sendFailed();
                        }
                        break;
                    }
                }
            };
            context.registerReceiver(sentReceiver, new IntentFilter(SENT_SMS_ACTION));

            final String DELIVERED_SMS_ACTION = "LANVERIA_NEW_DDZ_DELIVERED_SMS_ACTION";
            Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    deliverIntent, 0);
            // Delivery reports are received but not acted on. Only the sent result reaches the
            // callback.
            final BroadcastReceiver deliverReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context _context, Intent _intent) {
                    context.unregisterReceiver(this);
                }
            };
            context.registerReceiver(deliverReceiver, new IntentFilter(DELIVERED_SMS_ACTION));

            try {
                // Seventy characters is the single-part limit for UCS-2 text such as Chinese.
                // Longer text is split, and each part reuses sentPI; only the first part's
                // report reaches the callback.
                if (smsText.length() > 70) {
                    List<String> messages = smsManager.divideMessage(smsText);
                    for (String msg : messages) {
                        smsManager.sendTextMessage(destinationAddress, null,
                                msg, sentPI, deliverPI);
                    }
                } else {
                    smsManager.sendTextMessage(destinationAddress, null,
                            smsText, sentPI, deliverPI);
                }
            } catch (Exception ex) {
                // No report will come for a send that threw: the receivers go, and the callback
                // hears the failure now.
                context.unregisterReceiver(sentReceiver);
                context.unregisterReceiver(deliverReceiver);
                if (cb != null) {
                    cb.sendFailed();
                }
                return SMS_SEND_FAILED;
            }
            // SMS_SUCCESS means the send was requested; the real outcome arrives later through the
            // sent receiver.
            return SMS_SUCCESS;
        }
    }

    /**
     * Results of onSendSms. sendCancel is part of the contract, but onSendSms only calls
     * sendSuccesfully or sendFailed.
     */
    public interface SendSmsCallBack {
        void sendSuccesfully();

        void sendFailed();

        void sendCancel();
    }

}
