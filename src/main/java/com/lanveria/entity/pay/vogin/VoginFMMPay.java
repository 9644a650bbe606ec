/*
 * Starts a carrier SMS payment from a JSON order. pay reads the order, sets the shared httpUrl and
 * smsPayhander, and calls startPay. startPay's background step posts an XML request to httpUrl and
 * reads nRet, SendNumber and SendContent from the reply. Its UI step then texts SendContent to
 * SendNumber, attaching a broadcast that carries porder and pmode. VoginMessageReciver reads that
 * broadcast's result through smsPayhander, so each pay call replaces the handler any earlier order
 * would report to.
 */
package com.lanveria.entity.pay.vogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.Toast;

import com.lanveria.app.common.OnThreadTask;
import com.lanveria.app.common.ThreadTask;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.cps.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.SimUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class VoginFMMPay {
	
	/**
	 * Created once in the static block and shared by every payment.
	 */
	private static SmsManager mSmsManager;

	public static final	String	SMS_SUCCESS_ACTION	= "com.lanveria.engineddz.action.pay.woqin.sms_success";

	/**
	 * Every payment uses this same request code and action for its sent-result PendingIntent.
	 */
	public static final int BROADCAST_REQUEST_CODE	= 123456;					// 短信发送结果广播的请求码
	
	/**
	 * Read by VoginMessageReciver when the SMS send result arrives; null until the first pay call.
	 */
	public static Handler 	smsPayhander;
	/**
	 * Only an nRet of exactly "0" counts as success; any other value, including the default "1",
	 * takes the failure branch.
	 */
	public static final String RETURN_STATUS_SUCC		= "0";
	public static final String RETURN_STATUS_FAIL		= "1";
	
	public static final String DEFAULT_HTTPURL = "http://fmm.mmarket.com:9999/cssp/fmmcsspchannel?method=ChannelSubscribe";
	
	/**
	 * Overwritten by every pay call with either confUrl or the default address.
	 */
	protected static String httpUrl = "http://fmm.mmarket.com:9999/cssp/fmmcsspchannel?method=ChannelSubscribe";
	
	static {
		 mSmsManager = SmsManager.getDefault();
	}
	
	/**
	 * Every key read below must be present; a missing key throws JSONException, and the handler
	 * gets message 2 with no request sent.
	 */
	public static void pay(Activity act , String data , Handler handler) {
		try {
			JSONObject json = new JSONObject(data);
			
			String serverUrl = json.getString("confUrl");
			String putChannelID = json.getString("channelId");
			String packageId = json.getString("packageId");
			String serviceId = json.getString("serviceId");
			String pmode	 = json.getString("pmode");
			String porder	 = json.getString("porder");
				
			int pamount	= json.getInt("pamount");
			
			// An empty confUrl falls back to the default endpoint, so one order's URL never
			// carries over to the next.
			if(!TextUtils.isEmpty(serverUrl)) {
				httpUrl =  serverUrl;
			}else {
				httpUrl = "http://fmm.mmarket.com:9999/cssp/fmmcsspchannel?method=ChannelSubscribe";
			}
			
			// Stored before the task starts so the receiver can reach this handler once the SMS
			// result is broadcast.
			smsPayhander = handler;
           
			startPay(act,putChannelID,packageId,serviceId,porder,pmode,pamount,handler);
		
		
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	
	}

	private static void startPay(final Activity act,final String putChannel,final String packId, final String serviceId,final String porder , final String pmode, final int pamount,
			final Handler handler) {
		
		// act must be an AppActivity; otherwise the cast throws, and pay's catch sends message 2.
		ThreadTask.start((AppActivity) act, "", true, new OnThreadTask() {
			// Filled by onThreadRun and read in onAfterUIRun; nRet starts as failure, so a reply
			// without an nRet tag is treated as failed.
			private String sendContent = "";
			private String  receiveNum= "";
			private String  nRet = RETURN_STATUS_FAIL;
			
			@Override
			public void onUIBackPressed() {
			}
			@Override
			public void onThreadRun() {
				// The price line below multiplies pamount by 100, so a pamount of 6 is sent as
				// "600".
				String version = SystemInfo.getVersionName(Game.mActivity);
				// 渠道号
				String  channelId = putChannel;
				// 包号
				String  packageId = packId;
				// 业务代码
				String  serviceID = serviceId;
				// 价格，单位为分
				String  price = pamount*100+"";
				// 透传数据
				String  extData = porder;
				// 机型
				String  UA	= Build.MODEL;
				String  imsi = SimUtil.getImsi();
				String  imei = SimUtil.getImei();
				
				//提交的数据
				String requestXml = "<?xml version='1.0' encoding='UTF-8'?>"
							+ "<request>"
							+ "<body>"
							+ "<Version>" + version + "</Version>"
							+ "<PutChannelID>" + channelId + "</PutChannelID>"
							+ "<Imsi>" + imsi + "</Imsi>"
							+ "<Imei>" + imei + "</Imei>"
							+ "<PackageId>" + packageId + "</PackageId>"
							+ "<ServiceID>" + serviceID + "</ServiceID>"
							+ "<Price>" + price+ "</Price>"
							+ "<UA>" + UA + "</UA>"
							+ "<ExtData>" + extData + "</ExtData>"
							+ " </body>"
							+ "</request>";
				
				// On a bad URL or an I/O error this returns "", so no tags are matched and the
				// fields keep their defaults.
				String resdata = sendHttp(requestXml , httpUrl);
	             
	             // 开始解析xml数据。
	 			 try {
	 				XmlPullParser parser = Xml.newPullParser();
	 				parser.setInput(new StringReader(resdata));	
	 				int eventType = parser.getEventType();
	 				// Tags are matched by name at any depth; nextText moves to the closing tag,
	 				// and next() then continues from there.
	 				while (eventType != XmlPullParser.END_DOCUMENT) {
	 					  switch (eventType) {
	 					  case XmlPullParser.START_TAG:{
	 						  String temp = parser.getName();
	 						  // 状态码
	 						
	 						 if("nRet".equals(temp)) {
	 							 nRet = parser.nextText();
	 						 }
	 						  
		 					  // 接收短信息的号码。	 
	 						 if("SendNumber".equals(temp)) {
	 							 receiveNum = parser.nextText();
	 						 }
	 						
		 					  // 需要发送的数据。
	 						 if("SendContent".equals(temp)) {
	 							sendContent = parser.nextText();
	 						 }
	 						 
	 						  break;
	 					  }
	 					
	 					}
	 					eventType = parser.next();
	 				} 
	 			} catch(Exception e) {
	 				 // Only parser errors land here; values read before the error stay set.
	 				 handler.sendEmptyMessage(2);
	 			}
				
			
			}
			
			@Override
			public void onAfterUIRun() {
				
				 if(nRet.equals(RETURN_STATUS_SUCC)) {
	         			String okText = Game.mActivity.getResources().getString(R.string.btn_ok);
	         			String cancelText = Game.mActivity.getResources().getString(R.string.btn_cancel);
	         			String message =String.format(Game.mActivity.getResources().getString(R.string.fmm_pay_tips),pamount);
	         			
	         			// Long content is split into several SMS parts, and all parts share the
	         			// same sent-result intent.
	         			List<String> divideMessage = mSmsManager.divideMessage(sendContent);
	         			Intent smsIntent = new Intent(SMS_SUCCESS_ACTION);
	         			smsIntent.putExtra("porder", porder);
	         			smsIntent.putExtra("pmode", pmode);
	         		    // Flag 0 with a fixed request code means an equal intent already pending
	         		    // may be returned instead of a new one.
	         		    PendingIntent pendingIntent = PendingIntent.getBroadcast(act, BROADCAST_REQUEST_CODE, smsIntent, 0);
	         		    try {
	         		 		
	         		    	for (String text : divideMessage) {
	         		    		// A null service centre means the default one is used; no
	         		    		// delivery-report intent is requested, only the sent result.
	         		    		mSmsManager.sendTextMessage(receiveNum , null, text, pendingIntent, null);
	         		    	}
	         		 	
	         		 	} catch (Exception e) {
	         		 		handler.sendEmptyMessage(2);
	         		 	}
					 
	         		}else {
	         			// Reached for every nRet other than "0", including an empty or unreachable
	         			// server.
	         			Toast.makeText(act, R.string.fmm_connect_error, Toast.LENGTH_LONG).show();
	         			handler.sendEmptyMessage(2);
	         		}
				 
				
				
				
			}
		});
	}
	
	/**
	 * POSTs xmlStr as UTF-8 and returns the whole reply, each line followed by "\n". A connect
	 * timeout of 0 means no time limit. Malformed URLs and I/O failures, including HTTP error
	 * statuses that make getInputStream throw, return "".
	 */
	public 	static String sendHttp(String xmlStr , String httpurl)  {
		 
			StringBuffer returnxml = new StringBuffer();
		 
		 
		try {
		 URL url = new URL(httpurl);  
		 HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
         // 设置连接超时  
		 urlConn.setConnectTimeout(0);  
		 urlConn.setRequestMethod("POST");  

         // 向服务器端写出xml数据  
		 urlConn.setRequestProperty("content-type", "text/xml;charset=UTF-8");  
		 urlConn.setDoOutput(true);  
		 urlConn.setDoInput(true);  
		 urlConn.setUseCaches(false);  
		 // Each getOutputStream call returns the same stream, so the write, flush and close act on
		 // one body.
		 urlConn.getOutputStream().write(xmlStr.getBytes("UTF-8"));  
		 urlConn.getOutputStream().flush();  
		 urlConn.getOutputStream().close();  
		 // 获取HttpURLConnection返回值  
		 InputStream in = urlConn.getInputStream();  
		 InputStreamReader ireader = new InputStreamReader(in, "UTF-8");  
		 BufferedReader buffer = new BufferedReader(ireader); 
		
		 // 返回数据写入 StringBuffer  
         String inputLine = null;  

         // readLine drops line endings, so one "\n" is added per line, including after the last.
         while (((inputLine = buffer.readLine()) != null)) {  
        	 returnxml.append(inputLine + "\n");  
         }  
         buffer.close();  
         
		} catch (MalformedURLException e) {  
	         return "";  
	     } catch (IOException e) {  
	         return "";  
	     }  
	     
	     return returnxml.toString();
	}

	

}
