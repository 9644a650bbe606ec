/*
 * Routes numbered commands from the game to native services and carries results back to the Lua
 * side. handler switches on an int code: listed codes call network, device, SMS, payment,
 * download, upload and contacts helpers directly, and any other code goes to the listeners
 * registered under that int. A second map keeps listeners under string names, and handle runs
 * them. Results go back by writing entries into AppActivity's shared dictionary and then calling
 * the single Lua entry "event_call". getParam reads the inputs that Lua left in the same
 * dictionary.
 */
package com.lanveria.app.core;

import com.lanveria.app.file.FileDownload;
import com.lanveria.app.image.DownLoadHeadImage;
import com.lanveria.app.image.DownLoadImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.engineddz.Game;
import com.lanveria.entity.pay.alixjijianpay.AlixJiJianPay;
import com.lanveria.entity.pay.alixpay.AlixPay;
import com.lanveria.entity.pay.mmbillingpay.MMBillingWeakOnlinePay;
import com.lanveria.entity.pay.smspay.SmsPay;
import com.lanveria.entity.pay.unionpay.UnionPay;
import com.lanveria.entity.statistics.UploadDumpFile;
import com.lanveria.entity.wechat.WeChatHelper;
import com.lanveria.extension.Contacts;
import com.lanveria.made.AppActivity;
import com.lanveria.util.BatteryUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ThreadUtil;
import com.lanveria.util.ToolKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class HandlerManager {
    /**
     * Integer codes passed to handler as what. handler acts directly only on the codes named in
     * its switch cases. Every other code, these three included, is routed to listeners added with
     * addEventListener(Integer, ...).
     */
    public static final int HANDMACHINE = 100;
    public static final int VERSION = 510;
    public static final int UPDATEVERSION = 511;
    /**
     * Event and table names shared with the Lua side. Within this class, only kcallEvent,
     * kLuacallEvent, kCallResult, kResultPostfix, kparmPostfix, kDownloadImage and kDownloadHead
     * are read. Other classes use the rest as literals, for example "GoBackWebViewUrl" in the
     * embedded web view.
     */
    public static final String kGetAppInfo= "getInstalledAppInfo";
    public static final String kGetApkInfo = "getUninstallApkInfo";
    public static final String kGetNetworkAvailability = "GetNetworkAvailability";
    public static final String kGetNetworkActivity = "GetNetworkActivity";
    public static final String kGetBatteryLevel = "GetBatteryLevel";
    public static final String kGetMemory = "getMemory";
    public static final String kSetNetwork = "setNetwork";
    public static final String kVersion_sync = "Version_sync";
    public static final String kupdateVersion = "updateVersion";
    public static final String kUpdateAPK = "updateAPK";
    public static final String kShowVibrate = "showVibrate";
    public static final String kNewWebView = "NewWebView";
    public static final String kSetWebViewUrl = "SetWebViewUrl";
    
    public static final String kGoBackWebViewUrl = "GoBackWebViewUrl";
    public static final String kDelWebView ="DelView";
    public static final String kIapPayInfo = "IAPPayInfo";
    public static final String IAPResponseRecord = "IAPResponseRecord";
    public static final String IAPResponseInfo = "IAPResponseInfo";
    
    public static final String kUploadImage = "UploadImage";
    public static final String kImageName = "ImageName";
    
    public static final String kImageUrl = "ImageUrl";
    public static final String kSaveImageName = "SaveImageName";
    public static final String kUploadHeadImage = "UploadHeadImage";
    public static final String kDownloadImage = "DownloadImage";
    public static final String kDownloadHead = "DownloadHeadImage";
    public static final String kSaveHeadImageName = "SaveHeadImageName";
    
    public static final String kShowWebView = "ShowView";
    public static final String kHideWebView = "HideView";
    
    /**
     * kcallEvent is both the table and the key that hold the name of the event being reported.
     * kLuacallEvent is the Lua function called after all entries are written.
     */
    public static final String kLuacallEvent = "event_call";
    public static final String kcallEvent = "LuaEventCall";
    public static final String kcloseProgressDialog = "closeProgressDialog";
    public static final String kshowProgressDialog = "showProgressDialog";
    public static final String kReSendFeedback = "reSendFeedback";
    public static final String kSendFeedback = "sendFeedback";
    public static final String kversionCode = "versionCode";
    public static final String kversionName = "versionName";
    /**
     * kCallResult holds 0 for success and 1 for failure. kResultPostfix and kparmPostfix are
     * appended to an event name to form the keys for output and input.
     */
    public static final String kCallResult = "CallResult";
    public static final String kResultPostfix = "_result";
    public static final String kAutoDial = "autoDial";
    public static final String kOpenWebPage = "openWebPage";
    public static final String kPreloadSound = "preloadSound";
    public static final String kparmPostfix = "_parm";
    
    /**
     * Codes for the switch in handler and for listeners. The values are grouped by area, such as
     * 5xx device, 7xx payment, 8xx images and 12xx web view and files, but they are not all in
     * numeric order within a group.
     */
    public static final int  GET_NETWORK_AVAILABILITY= 512;
    public static final int  HANDLER_SET_NETWORK = 514;
    public static final int  GET_NETWORK_ACTIVITY = 513;
    public static final  int HANDLER_SHOW_LOADING_DIALOG = 515;
    public static final int HANDLER_CLOSE_LOADING_DIALOG = 516;
    public static final int HANDLER_CLOSE_BACKGROUNDDIALOG = 517;
    public static final int SYS_DEVICE_ID = 518;
    public static final int SYS_MACHINE_ID  = 519;    
    public static final int SMS_REGISTER = 520;
    public static final int SMS_GET_PW = 521;
    public static final int SYS_PHONE_INFO  = 522;
    public static final int SYS_BATTERY_INFO = 523;
    public static final int SYS_MEMORY_INFO = 524;
    public static final int SETMUSIC = 610;
    public static final int SETSOUND = 611;
    public static final int HANDLER_SAVE_IMAGE = 810;
    public static final int HANDLER_DOWNLOAD_IMAGE = 811;
    public static final int HANDLER_DOWNLOAD_HEAD = 812;
    public static final int HANDLER_SAVE_HEAD = 813;
    public static final int HANDLER_PRELOAD_SOUND = 1010;
    public static final int HANDLER_SHOW_START_DIALOG = 910;
    public static final int HANDLER_MOBILE_PAY = 710;
    public static final int HANDLER_HUAJIAN_PAY = 711;
    public static final int HANDLER_WO_PAY = 712;
    public static final int HANDLER_TELECOM_PAY = 713;
    public static final int HANDLER_ALIX_PAY = 714;
    public static final int HANDLER_UNION_PAY = 715;
    public static final int HANDLER_QIAN_CHI_PAY= 717;
    public static final int HANDLER_HUA_FU_BAO_PAY = 718;
    public static final int HANDLER_MMBILLING_PAY = 719;
    public static final int HANDLER_MMBILLING_WEAKONLINE_PAY = 722;
    public static final int HANDLER_SKYMOBI_PAY = 720;
    public static final int HANDLER_FMM_PAY = 721;
    public static final int HANDLER_WEIXIN_PAY = 723;
    public static final int HANDLER_HFB_LUOMA_PAY = 724;
    
    public static final int HANDLER_ALIX_JIJIAN_PAY = 725;
    public static final int HANDLER_DEVICE_SHAKE = 1112;
    public static final int HANDLER_RESEND_FEEDBACK = 1119;
    public static final int HANDLER_VIBRATE_CANCLE = 1113;
    
    public static final int HANDLER_CHANGE_BRIGHTNESS = 1202;
    public static final int HANDLER_NEW_WEBVIEW = 1203;
    public static final int HANDLER_SET_WEBVIEWURL = 1204;
    public static final int HANDLER_GOBACK_WEBVIEW = 1205;
    public static final int HANDLER_DEL_WEBVIEW = 1206;
    public static final int HANDLER_UPDATE_APK = 1207;
    public static final int HANDLER_INSTALL_APK = 1208;
    public static final int HANDLER_SHOW_WEBVIEW = 1209;
    public static final int HANDLER_HIDE_WEBVIEW = 1210;
    public static final int HANDLER_UMENG_ANALYTICS = 1211;
    public static final int HANDLER_SHOW_TERMS_OF_SERVICE = 1212;
    public static final int HANDLER_GET_FEEDBACK_RESULT = 1214;
    public static final int HANDLER_UMENG_ERROR = 1217;
    public static final int HANDLER_DOWNLOAD_FILE = 1218;
    public static final int HANDLER_DOWNLOAD_XML = 1219;
    public static final int HANDLER_DOWNLOAD_ZIP = 1220;
    public static final int HANDLER_SHOW_LOAD_FILE_DIALOG = 1221;
    public static final int HANDLER_CLOSE_LOAD_FILE_DIALOG = 1222;
    public static final int HANDLER_UPDATE_FEEDBACK_INFO = 1223;
    public static final int HANDLER_UPLOAD_DUMP_FILE = 1224;
    public static final int HANDLER_APP_ACTIVITYRESULT = 1225;
    public static final int HANDLER_AUTO_DIAL = 1226;
    public static final int HANDLER_GET_CONTACTS = 1227;
    public static final int HANDLER_OPEN_WEBPAGE = 1228;
    public static final int HANDLER_OPEN_SMS_LIST = 1300;
    public static final int HANDLER_SHARE_APK_BY_BLUETOOTH = 1301;
    public static final int HANDLER_UNZIP_FILE_FOR_LUA = 1302;
    public static final int HANDLER_INSTALL_NEW_APK = 1240;
    public static final int HANDLER_NEW_ACTIVITY_WEBVIEW = 1400;
    public static final int HANDLER_SET_ACTIVITY_WEBVIEWURL = 1401;
    public static final int HANDLER_GOBACK_ACTIVITY_WEBVIEW = 1402;
    public static final int HANDLER_DEL_ACTIVITY_WEBVIEW = 1403;
    public static final int HANDLER_CALL_ACT_JS_RENDER_METHOD = 1404;
    public static final int HANDLER_NOTIFICATION_EXITAPP = 1405;
    public static final int HANDLER_CANCEL_NOTIFICATION_EXITAPP = 1406;
    /**
     * Created on the first getHandlerManager call and then reused, so every caller shares the same
     * two listener maps.
     */
    private static HandlerManager handlerManager = null;
    
    public static HandlerManager getHandlerManager(){
        if(handlerManager== null){
            handlerManager = new HandlerManager();
        }
        return handlerManager;
    }
    /**
     * Listeners for each int code, in the order they were added. handleEvent runs them for codes
     * the switch does not handle. The same function can be added twice, and it then runs twice.
     */
    private HashMap<Integer, ArrayList<EventFunc>> mEventMap =
        new  HashMap<Integer, ArrayList<EventFunc>>();

    /**
     * Listeners for each string name, run by handle. This map is separate from the int map, so a
     * name and a code never share listeners.
     */
    private HashMap<String, ArrayList<EventFunc>> mStringEventMap =
            new  HashMap<String, ArrayList<EventFunc>>();
    public interface EventFunc {
        public void run(Object data);
    }

    private Game context;
    
    public void setContext(Game ctx){
        context = ctx;
    }
    
    /**
     * For every case that casts obj to String, the caller must pass a String, or the cast throws
     * ClassCastException. callLuaEvent is read only by the file download case.
     */
    public void handler(int what, Object obj,String callLuaEvent) {
        switch (what) {
        case GET_NETWORK_AVAILABILITY:
            ToolKit.GetNetworkAvailability();
            break;
        case GET_NETWORK_ACTIVITY:
            ToolKit.GetNetworkActivity();
            break;
        case HANDLER_SET_NETWORK:
            ToolKit.setNetworkMethod();
            break;
        case SYS_DEVICE_ID:
            // Replies under the named event with the value from SystemInfo. luaCallEvent reports a
            // null value as a failure with CallResult 1.
            luaCallEvent("getDeviceId", 
                    SystemInfo.onGetDeviceId(Game.mActivity, true));
            break;
        case SYS_MACHINE_ID:
            luaCallEvent("getMachineId", 
                    SystemInfo.onGetMachineId(Game.mActivity, true));
            break;
        case SMS_REGISTER:
            SmsUtil.sendSms(Game.mActivity, obj);
            break;
        case SMS_GET_PW:
            // Replies under "sendSmsByGetNewPW" with the machine id, the same value that
            // SYS_MACHINE_ID returns under "getMachineId".
            luaCallEvent("sendSmsByGetNewPW", 
                    SystemInfo.onGetMachineId(Game.mActivity, true));
            break;
        case SYS_PHONE_INFO:
            luaCallEvent("getPhoneInfo", 
                    SystemInfo.LocalInfo(Game.mActivity));
            break;
        case SYS_BATTERY_INFO:
            // The helpers receive the event name to answer under, which matches kGetBatteryLevel
            // and kGetMemory.
            BatteryUtil.getBatteryLevel("GetBatteryLevel");
            break;
        case SYS_MEMORY_INFO:
            MemoryUtil.getMemory("getMemory");
            break;
        case HANDLER_PRELOAD_SOUND:
            new ThreadUtil().doPreloadSound((String)obj);
            break;
        // These nine codes share one SMS payment path. The code itself is passed with obj, so the
        // helper receives which of them was requested.
        case HANDLER_MOBILE_PAY:
        case HANDLER_HUAJIAN_PAY:
        case HANDLER_WO_PAY:
        case HANDLER_TELECOM_PAY:
        case HANDLER_QIAN_CHI_PAY:
        case HANDLER_HUA_FU_BAO_PAY:
        case HANDLER_SKYMOBI_PAY:
        case HANDLER_FMM_PAY:
        case HANDLER_HFB_LUOMA_PAY:
            SmsPay.instance().startPay(what, (String)obj);
            break;
        case HANDLER_ALIX_PAY:
            AlixPay.instance().startAlixPay((String)obj);
            break;
        case HANDLER_ALIX_JIJIAN_PAY:
            AlixJiJianPay.instance().startAlixPay((String)obj);
            break;
        case HANDLER_UNION_PAY:
            UnionPay.instance().startUnionPay((String)obj);
            break;
        case HANDLER_MMBILLING_PAY:
        case HANDLER_MMBILLING_WEAKONLINE_PAY:
        	// Both MM codes use the same helper, with obj passed both to getInstance and to
        	// startPay.
        	MMBillingWeakOnlinePay.getInstance((String)obj).startPay((String)obj);
        	break;
        case HANDLER_DEVICE_SHAKE:
        	// A pattern of 0 ms wait and then 500 ms on, with -1 passed as the repeat index, the
        	// Android convention for playing the pattern once.
        	int Millisecond =  500;
        	long[] pattern = {0,Millisecond};
        	Game.vibrate(pattern, -1);
            break;
        case HANDLER_DOWNLOAD_IMAGE:
            // Each download builds a new helper bound to the event name that it reports under.
            DownLoadImage downloadImage = new DownLoadImage(kDownloadImage);
            downloadImage.doDownLoadPic((String)obj);
            break;
        case HANDLER_DOWNLOAD_HEAD:
            DownLoadHeadImage downloadhead = new DownLoadHeadImage(kDownloadHead);
            downloadhead.doDownLoadPic((String)obj);
            break;
        case HANDLER_WEIXIN_PAY:
        	WeChatHelper.startWXPay((String)obj);
        	
        	break;
        case HANDLER_UPLOAD_DUMP_FILE:
			UploadDumpFile uploadDumpFile = new UploadDumpFile();
			uploadDumpFile.execute((String) obj);
        	break;
        case HANDLER_DOWNLOAD_FILE:
			FileDownload fileDownload = new FileDownload();
			// The only case that reads callLuaEvent, which is passed through as the event name for
			// the download's reply.
			fileDownload.doDownload((String)obj, callLuaEvent);
			break;
		case HANDLER_GET_CONTACTS:
			Contacts contacts = new Contacts();
			contacts.execute((String)obj);
			break;
        default:
        	// Codes with no direct case go to listeners. A code with no listener registered is
        	// dropped without any reply to Lua.
        	handleEvent(what, obj);
        break;
        }
    }
    
    /**
     * Runs each listener for the name in the order added, and does nothing for an unknown name. A
     * listener must not add or remove listeners for the same name while it runs, because the loop
     * iterates the live ArrayList.
     */
    public void handle(String event, Object obj){
        ArrayList<EventFunc> list = mStringEventMap.get(event);
        if (list != null) {
            for (EventFunc func : list) {
                func.run(obj);
            }
        }
    }
    
    public void handleEvent(int what , Object obj){
        ArrayList<EventFunc> list = mEventMap.get(what);
        if (list != null) {
            for (EventFunc func : list) {
                func.run(obj);
            }
        }
    }
    
    /**
     * Writes the event name under kcallEvent, then the outcome in the event's own table, and only
     * then calls Lua, so every entry is set when Lua reads it. Success sets CallResult to 0 and
     * the text under event + "_result". For "getDeviceId", the id lands under
     * "getDeviceId_result". A null obj sets only CallResult to 1.
     */
    public void luaCallEvent(String event,String obj){
        AppActivity.dict_set_string(kcallEvent, kcallEvent, event);
        if (obj != null) {
            AppActivity.dict_set_int(event, kCallResult, 0);
            AppActivity.dict_set_string(event, event + kResultPostfix, obj);
        } else {
            AppActivity.dict_set_int(event, kCallResult, 1);
        }
        AppActivity.call_lua(kLuacallEvent);
    }
    
    /**
     * Always reports CallResult 1 for the event. obj is not read, and no result text is written.
     */
    public void luaCallEventFail(String event,String obj){
        AppActivity.dict_set_string(kcallEvent, kcallEvent, event);
        AppActivity.dict_set_int(event, kCallResult, 1);
        AppActivity.call_lua(kLuacallEvent);
    }
    
    /**
     * Reads the input that Lua left under event + "_parm", for example "DownloadImage_parm" in
     * table "DownloadImage".
     */
    public String getParam(String event) {
        return AppActivity.dict_get_string(event, event + kparmPostfix);
    }
    
    /**
     * Copies each named field of the event's table into a JSON object. TreeMap sorts the keys, and
     * a field named twice appears once.
     */
    public String getParam(String event, String[] fields) {
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        for (int i = 0; i < fields.length; i++) {
            map.put(fields[i], AppActivity.dict_get_string(event, fields[i]));
        }
        return new JsonUtil(map).toString();
    }
    
    public void addEventListener(Integer event, EventFunc func){
        // The list for a code is created the first time a listener is added for it.
        ArrayList<EventFunc> list = mEventMap.get(event);
        if( list == null){
            list = new ArrayList<EventFunc>();
            mEventMap.put(event, list);
        }
        list.add(func);
    }
    
    /**
     * Removes only the first entry equal to func. If func is absent or the code is unknown,
     * nothing changes.
     */
    public void removeEventListener(Integer event, EventFunc func){
        ArrayList<EventFunc> list = mEventMap.get(event);
        if( list != null){
            list.remove(func);
        }
    }
    
    /**
     * Drops the whole list for the code. Listeners added afterwards start a fresh list.
     */
    public void removeEventListeners(Integer event){
        ArrayList<EventFunc> list = mEventMap.get(event);
        if( list != null){
            mEventMap.remove(event);
        }
    }
    
    
    /**
     * Same bookkeeping as the int overloads, keyed by name and run through handle instead of
     * handler.
     */
    public void addEventListener(String event_string, EventFunc func){
        ArrayList<EventFunc> list = mStringEventMap.get(event_string);
        if( list == null){
            list = new ArrayList<EventFunc>();
            mStringEventMap.put(event_string, list);
        }
        list.add(func);
    }
    
    public void removeEventListener(String event_string, EventFunc func){
        ArrayList<EventFunc> list = mStringEventMap.get(event_string);
        if( list != null){
            list.remove(func);
        }
    }
    
    public void removeEventListeners(String event_string){
        ArrayList<EventFunc> list = mStringEventMap.get(event_string);
        if( list != null){
            mStringEventMap.remove(event_string);
        }
    }

  }
