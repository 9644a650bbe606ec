/*
 * Collects device, app-package and environment details and hands them to the Lua side in two ways.
 * The first way returns a JSON string built from a TreeMap, used by LocalInfo and the isJson
 * overloads. The second way writes entries into the "TerminalInfoTable" dictionary through
 * AppActivity.dict_set_string or dict_set_int, which is what the ForLua methods do. Yes/no facts
 * such as SD card state, Bluetooth app presence and SIM presence are written as integers rather
 * than strings. The internal update path is computed once and cached in a static field, so every
 * later caller gets the same string.
 */
package com.lanveria.app.sys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.engineddz.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.NetworkUtil;
import com.lanveria.util.SimUtil;

import java.io.File;
import java.util.TreeMap;

/**
 * 手机参数信息
 */
public class SystemInfo
{	
	public static String LOG_TAG = "SystemInfo";
	
	//字典表相关常量，这些值和lua表中的值一一对应
	private static final String DICT_NAME = "TerminalInfoTable";
	private static final String DICT_KEY_SDK_VERSION = "sdk_version"; //Android版本号
	private static final String DICT_KEY_PHONE_MODEL = "phone_model";  //手机型号
	private static final String DICT_KEY_DEVICE_ID = "device_id";  //手机的IMEI值
	private static final String DICT_KEY_APP_VERSION_NAME = "app_version_name";  //app的版本名字
	private static final String DICT_KEY_APP_VERSION_CODE = "app_version_code";  //app的版本号
	private static final String DICT_KEY_MANUFACTURER = "manufacturer";  //手机制造商
	private static final String DICT_KEY_BUILD_ID = "build_id";  //手机的id值
	private static final String DICT_KEY_BUILD_BRAND = "build_brand";  //手机的品牌
	private static final String DICT_KEY_MAC = "mac";  //mac地址
	private static final String DICT_KEY_NETWORK_TYPE = "network_type";  //网络类型
	private static final String DICT_KEY_SDCARD_STATE = "sdcard_state";  //SD卡状态
	private static final String DICT_KEY_INTERNAL_UPDATE_PATH = "internal_update_path";  //内部升级路径
	private static final String DICT_KEY_BLUETOOTH_APP = "bluetooth_app";  //是否安装了第三方的蓝牙app
	private static final String DICT_KEY_IS_SIM_EXIST = "is_sim_exist";  //是否有sim卡
	public static int versionCode = 0;
	public static String versionName="";
	/**
	 * Publishes Game's version code and name into a separate "Version_sync" dictionary; the code
	 * becomes a string by concatenation with "".
	 */
	public void setVersion()
	{
		AppActivity.dict_set_string("Version_sync", "versionCode" , Game.versionCode+"");
		AppActivity.dict_set_string("Version_sync", "versionName" , Game.versionName);
	}
	/**
	 * Hands url to whatever handles ACTION_VIEW, then finishes the main activity, so the app
	 * closes while the viewer opens; FLAG_ACTIVITY_NEW_TASK lets the target start in its own task.
	 */
	public void updateVersion(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(intent);
		AppActivity.mActivity.finish();
	}
	/**
	 * Yields "" when the telephony service is unavailable, otherwise whatever getDeviceId returns,
	 * which may be null; LocalInfo guards for that null.
	 */
	public static String onGetDeviceId(Activity act)
	{
		String deviceId = "";
			TelephonyManager telephonyManager = (TelephonyManager)act.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null)
			{
				deviceId = telephonyManager.getDeviceId();
			}
		return deviceId;
	} 
	/**
	 * The isJson value is never read; every call wraps the id in a one-key JSON object under
	 * "deviceId".
	 */
	public static String onGetDeviceId(Activity act,boolean isJson)
	{
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("deviceId",onGetDeviceId(act));
		return new JsonUtil(map).toString();
	}
	/**
	 * Looks the Wi-Fi service up through Game.mActivity's application, and yields "" when the
	 * service or its connection info is missing, otherwise the raw getMacAddress result.
	 */
	public static String onGetMachineId(Activity act)
	{
		String machineId = "";
		WifiManager wifiMan = (WifiManager) Game.mActivity.getApplication().getSystemService(Context.WIFI_SERVICE);
		if (wifiMan != null)
		{
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if (wifiInfo != null)
			{
				machineId = wifiInfo.getMacAddress();
			}
		}
		return machineId;
	} 
	public static String onGetMachineId(Activity act,boolean isJson)
	{
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("machineId",onGetMachineId(act));
		return new JsonUtil(map).toString();
	}
	
	/**
	 * Every key is present in the output, and the TreeMap sorts them, so the JSON key order is
	 * stable. Each nullable getter is called twice, once for the null test and once for the value,
	 * and a null becomes "".
	 */
	public static String LocalInfo(Activity act)
	{
		String phoneModel = Build.MODEL;
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("OsVersion",Build.VERSION.RELEASE==null?"":Build.VERSION.RELEASE);
		map.put("phoneModel",phoneModel==null?"":phoneModel);
		map.put("version",getVersionName(act)==null?"":getVersionName(act));
		map.put("deviceId",onGetDeviceId(act)==null?"":onGetDeviceId(act));
		map.put("machineId",onGetMachineId(act)==null?"":onGetMachineId(act));
		map.put("androidid",getAndroidId(act)==null?"":getAndroidId(act));
		map.put("phoneNum","");
		map.put("phoneCardType",SimUtil.getSimType());
		map.put("imsi",SimUtil.getImsi());
		map.put("imei",SimUtil.getImei());
		map.put("iccid",SimUtil.getIccid());
		map.put("networkType",NetworkUtil.getNetworkType(act));
		// Both entries are prefixed with "Android ", so API level "28" is sent as "Android 28".
		map.put("releaseVersion","Android "+Build.VERSION.RELEASE);
		map.put("sdkVersion","Android "+Build.VERSION.SDK);
		return new JsonUtil(map).toString();
	}
	/**
	 * A failed package lookup leaves "", but a found package can still give a null versionName,
	 * which LocalInfo guards.
	 */
	public static String getVersionName(Activity act)
	{
	    PackageManager packageManager = act.getPackageManager();
	    PackageInfo packInfo;
		String version="";
		try {
			packInfo = packageManager.getPackageInfo(act.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	/**
	 * -1 marks a failed lookup; initLocalInfoForLua then writes it as "-1".
	 */
	public static int getVersionCode(Activity act)
	{
		PackageManager packageManager = act.getPackageManager();
		PackageInfo packInfo;
		int version = -1;
		try {
			packInfo = packageManager.getPackageInfo(act.getPackageName(),0);
			version = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	public static String getAndroidId(Context context){
		
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	/**
	 * 初始化手机信息到lua表，不会变的
	 * @param activity
	 */
	public static void initLocalInfoForLua(Activity activity) {
		// All eight entries are written as strings, whatever their source type.
		String phoneModel = Build.MODEL;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_PHONE_MODEL, phoneModel);
		
		String deviceId = onGetDeviceId(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_DEVICE_ID, deviceId);
		
		String sdkVersion = Build.VERSION.SDK;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_SDK_VERSION, sdkVersion);
		
		String versionName = getVersionName(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_NAME, versionName);
		
		// Concatenation with "" turns the int into text, for example 12 becomes "12".
		String versionCode=getVersionCode(activity)+"";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_APP_VERSION_CODE, versionCode);
		
		String manuFacturer = Build.MANUFACTURER;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MANUFACTURER, manuFacturer);
		
		String buildId = Build.ID;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_ID, buildId);
		
		String buildBrand = Build.BRAND;
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_BUILD_BRAND, buildBrand);
	}
	
	/**
	 * 将mac地址写入lua表
	 */
	public static void getLocalMacAddressForLua(Activity activity) {
		// getLocalMacAddress never returns null, so this entry is at least "".
		String macAddress = getLocalMacAddress(activity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MAC, macAddress);
	}
	
	/**
	 * 将网络类型写入lua表
	 */
	public static void getNetWorkTypeForLua(Activity activity) {
		// Concatenation with "" converts the network type to a string whatever type getNetworkType
		// returns.
		String NetworkType = NetworkUtil.getNetworkType(activity)+"";
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_NETWORK_TYPE, NetworkType);
	}
	
	/**
	 * 将sdcard状态写入lua表：1为可读写，2为只读，0为其他
	 */
	public static void getSDCardStateForLua() {
		String state = Environment.getExternalStorageState();
		int ret = 0;
		// Any other state, such as removed or unmounted, keeps 0.
		if(state.equals(Environment.MEDIA_MOUNTED)) {
			ret = 1;
		}else if(state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			ret = 2;
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_SDCARD_STATE, ret);
	}
	
	/**
	 * Cache for getInternalUpdatePath: null until its first call, then the directory path ending
	 * in a separator.
	 */
	private static String internalUpdatePath = null;
	
	/**
	 * 将内部升级路径写入lua表
	 * @param context
	 */
	public static void getInternalUpdatePathForLua(Context context) {
		// This local shadows the static cache, which only getInternalUpdatePath fills.
		String internalUpdatePath = getInternalUpdatePath(context);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_INTERNAL_UPDATE_PATH, internalUpdatePath);
	}
	
	/**
	 * 写是否有双蓝牙app
	 * @param context
	 */
	public static void isAndroidBluetoothAppExistForLua(Context context) {
		// true is written as 1, false as 0.
		int result = BluetoothHelper.isAndroidBluetoothAppExist(context)?1:0;
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_BLUETOOTH_APP, result);
	}
	
	/**
	 * 写是否存在sim卡
	 * @param context
	 */
	public static void isSimCardExistForLua(Context context) {
		// Starts false so that any failure below, including a null manager or a missing
		// permission, still writes 0.
		boolean isSimCardExist = false;
		try {
			TelephonyManager tm = (TelephonyManager)AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			//同样需要获取READ_PHONE_STATE权限才能获得
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			    isSimCardExist = true;//手机卡存在并可用
			} else {
				isSimCardExist = false;
			}
		} catch (Exception e) {
			//防止丢权限而闪退
		}
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_IS_SIM_EXIST, isSimCardExist?1:0);
	}
	
	/**
	 * 获取本机的MAC地址
	 * 获取当前手机的mac地址
	 */
	public static String getLocalMacAddress(Activity activity) {
		// Unlike onGetMachineId, this uses the given activity and turns a null address into "".
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		if(wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if(info != null) {
				String macAddress = info.getMacAddress();
				if(macAddress != null) {
					return macAddress;
				}
			}
		}
		return "";
	}
	
	/**
	 * 获取SD卡状态
	 */
	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}
	
	/**
	 * 内部升级路径
	 */
	public static String getInternalUpdatePath(Context context) {
		// TextUtils.isEmpty treats both null and "" as not yet computed, so the directory work
		// runs until a path is stored.
		if(TextUtils.isEmpty(internalUpdatePath)) {
			// getDir returns the app-private directory for "apkUpdate", creating it if needed;
			// mkdirs is a second guard.
			File updateDir = context.getDir("apkUpdate", Context.MODE_PRIVATE);
			if(!updateDir.exists())
			    updateDir.mkdirs();
			// Mode 755 gives the owner full access and everyone else read and traverse rights on
			// the directory.
			chmod("755", updateDir.getAbsolutePath());
			internalUpdatePath = updateDir.getAbsolutePath();
			// The trailing separator lets callers append a file name directly, as path + "x.apk".
			if(!internalUpdatePath.endsWith(File.separator)) {
				internalUpdatePath += File.separator;
			}
		}
		return internalUpdatePath;
	}
	
	/**
	 * Starts chmod as a separate process and does not wait for it to exit; exec errors are
	 * swallowed, so a failure leaves no trace.
	 */
	public static void chmod(String permission, String path) {
		try {
			Runtime.getRuntime().exec("chmod " + permission + " " + path);
		} catch (Exception e) {

		}
	}
}
