/*
 * Opens the URL found in a JSON request in whatever app handles ACTION_VIEW for it, usually a
 * browser.
 */
package com.lanveria.extension;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanveria.engineddz.cps.R;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.made.AppActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPage {
	
	/*
	 * 加载网页
	 */
	public static void load(Activity ac,String jsonstr) {
		if (!"".equals(jsonstr))
		{
			JSONObject jsonobj;
			// Malformed JSON is reported to Umeng together with the raw input; any other failure,
			// such as no app able to open the URL, shows a toast instead.
			try {
				jsonobj = new JSONObject(jsonstr);
				if (jsonobj != null) {
					Uri url = Uri.parse(jsonobj.optString("url"));
					Intent intent = new Intent(Intent.ACTION_VIEW, url);  
					ac.startActivity(intent); 
				}
			}
			catch (JSONException e) {
				Umeng.exception(AppActivity.mActivity, "##WebPage## jsonstr from lua is "+jsonstr, e);
			}
			catch(Exception e){
				android.widget.Toast.makeText(AppActivity.mActivity,R.string.browser_cannot_find,android.widget.Toast.LENGTH_LONG).show();
			}
		}
	}
}
