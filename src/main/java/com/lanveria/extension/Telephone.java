/*
 * Opens the system dialer filled in with a number, taken either from a JSON request or passed
 * directly, and shows a toast when no dialer can be started.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanveria.engineddz.cps.R;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Telephone
{

	public static void autoDial(Activity ac,String jsonstr) {
		if (!"".equals(jsonstr))
		{
			JSONObject jsonobj;
			String telphone = "0";
			try {
				jsonobj = new JSONObject(jsonstr);
				if (jsonobj != null) {
					 telphone = jsonobj.optString("tel");
				}
			}
			catch (JSONException e) {}
			dial(ac, telphone);
		}
	}
	
	/*
	 * 拨打电话
	 */
	public static void dial(Activity ac,String telnum) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL only fills in the dialer and the user still places the call; hyphens are
			// removed, so "555-1234" dials "5551234".
			intent.setData(Uri.parse("tel:" + telnum.replace("-", "")));
			ac.startActivity(intent);
		}
		catch (Exception e) {
			android.widget.Toast.makeText(AppActivity.mActivity,R.string.not_support_telephone,android.widget.Toast.LENGTH_LONG).show();
		}
	}
}
