/*
 * Reads the device's address-book contacts, its SIM contacts or both on a background thread and
 * hands them to Lua as one JSON array. execute parses the request (itemsPerPage, offset, from),
 * checks that the SIM is ready and starts run. run calls queryPhoneContacts and/or
 * querySIMContacts, and both append person objects to the shared mTempList through addToList. run
 * then posts the outcome through callLua, which builds the reply on the Lua thread. Paging applies
 * only when from names a single source: 2 for phone, 1 for SIM.
 */
package com.lanveria.extension;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contacts implements Runnable {
	private final static String LOG_TAG 	= 	"Contacts";	
	
	/**
	 * Collects person objects from both queries of a run, phone rows before SIM rows when from is
	 * 0; nothing in this class clears it.
	 */
	private List<JSONObject> mTempList 		= new LinkedList<JSONObject>();
	private String mStrFuncName 			= "getContacts";
	/**
	 * Values sent as the reply's "state": "1" for success, "0" for failure.
	 */
	private String	success 				= "1";
	private String	fail 					= "0";
	/**
	 * A value of -1 in either count turns paging off, and the whole source is read.
	 */
	private int mItemsPerPage	= -1; //get systemContacts size every time
    private int mOffset			= -1; //get systemContacts index every time
    private int mFrom 			= 0; //0 for sysCon and simCon, 1 for SimCon, 2 for SysCon
    
    private String strRet 	= "";
	
	public void execute(String jsonStr) {
		try {
			JSONObject json 			= new JSONObject(jsonStr);
			mItemsPerPage 	= json.optInt("itemsPerPage", -1);
			mOffset			= json.optInt("offset", -1);
			// optInt without a default gives 0 when "from" is missing, so both sources are read;
			// values other than 0, 1 or 2 query nothing, and run then reports failure.
			mFrom			= json.optInt("from");
    		// A SIM that is not in the ready state fails the request at once, even when only phone
    		// contacts are asked for.
    		if (isSimExist()) 
    			new Thread(this).start();
    		else 
    			callLua(fail, "", mStrFuncName);
			
		}catch(Exception e) {
			callLua(fail, "", mStrFuncName);
		}
	}
	
	@Override
	public void run() {
		int retForPhone = 1;
		int retForSim 	= 1;
		if (mFrom == 0) { //phone and sim both
			retForPhone = queryPhoneContacts();
			retForSim = querySIMContacts();
		}else if (mFrom == 1) { //sim only
			retForSim = querySIMContacts();
		}else if (mFrom == 2) { //phone only
			retForPhone = queryPhoneContacts();
		}
		// Success needs at least one source to return 0. With from 1, retForPhone stays 1, so the
		// SIM result decides; with from 0, a failed phone query still sends the SIM rows plus any
		// phone rows read before the failure.
		if (retForPhone != 0 && retForSim != 0) {
			callLua(fail, "", mStrFuncName);
		}else{
			JSONArray jsonArray = new JSONArray();
			for (JSONObject singlePerson : mTempList)
				jsonArray.put(singlePerson);
			callLua(success, jsonArray.toString(), mStrFuncName);			
		}
	}
	
	private boolean isSimExist() {	 
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
	
	private void callLua(final String strState, final String strContactsInfo, final String strFuncName){
		// The reply is built and delivered on the Lua thread, not the query thread, and mFrom is
		// read when that runnable runs; contactsInfo is the JSON array text on success and empty
		// on failure.
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
        		map.put("state", strState);
        		map.put("contactsInfo", strContactsInfo);
        		map.put("from", mFrom);
				HandlerManager.getHandlerManager().luaCallEvent(strFuncName, new JsonUtil(map).toString());
			}
		});		
	}
	
	/**
	 * get system contacts
	 * @return
	 * 		0 on success
	 * 		1 on failure
	 */
	private int queryPhoneContacts() {
		int ret = 1;
		Cursor contactsCur 		= null;
		
		try{
			ContentResolver resolver = AppActivity.mActivity.getContentResolver();
			//get Cursor by pagination
			if (mFrom == 2 && mItemsPerPage != -1 && mOffset != -1) {
				// Limit and offset ride on the sort-order argument: itemsPerPage 10 and offset 20
				// give "_id asc limit 10 offset 20", the 21st to 30th contacts by _id.
				String strOrderAndLimit = "_id asc"+" limit "+mItemsPerPage+" offset "+mOffset;
				contactsCur 	= resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, strOrderAndLimit);
			}else{
				contactsCur 	= resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			}
			
			String phone 	= "";
			String name 		= "";
			String emailAdd 	= "";
			
			// ret becomes 0 only after the query has returned; a SecurityException or other
			// exception from getContentResolver or query leaves it at 1.
			ret = 0;
			if (contactsCur != null) {
				while (contactsCur.moveToNext()) {
					try {
						// phone is reset per contact and then holds the last number read, so the
						// check below skips a contact that has no number rows, whose numbers all
						// failed to read, or whose last number is empty after stripping.
						phone = "";
						String contact_id 	= contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.Contacts._ID));
						name        		= contactsCur.getString(contactsCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						
						//get phone number
						Cursor phonesCur = AppActivity.mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,	ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id,	null, null);
						JSONArray phoneNumsArray = new JSONArray();
						while (phonesCur.moveToNext()) {
							try {
								phone = phonesCur.getString(phonesCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								// Spaces and hyphens are stripped: "555-12 34" becomes "5551234".
								phone = phone.replace(" ", "");
								phone = phone.replace("-", "");
								phoneNumsArray.put(phone);
							} catch (Exception e) {
							}
						}					
						phonesCur.close();
						if (phone.length() == 0)
							continue;
						
						//get email address
						Cursor emailCur = AppActivity.mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contact_id, null, null);
						JSONArray emailsArray = new JSONArray();
						while (emailCur.moveToNext()) {
							try {
								emailAdd = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								emailsArray.put(emailAdd);
							} catch (Exception e) {
							}
						}
						emailCur.close();
						addToList(contact_id, name, phoneNumsArray, emailsArray);
					}catch (JSONException e) {
						strRet = e.toString();
						ret = 1;
						break;
					}catch(Exception e){
						strRet = e.toString();
						ret = 1;
						break;
					}
				}//end while
			}else{
				strRet = "cursor is null";
				ret = 1;
			}
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			// The outer cursor is closed here whether or not the walk failed.
			if (contactsCur != null) {
				contactsCur.close();
			}
		}

		return ret;
	}
	
	/**
	 * get sim contacts
	 * @return
	 * 		0 on success
	 * 		1 on failure
	 */
	private int querySIMContacts(){
		
		// This starts at 0, so only a null cursor, a JSONException or a failed query reports
		// failure.
		int ret = 0;
		Cursor simCur = null;
		try {
            ContentResolver resolver = AppActivity.mActivity.getContentResolver(); 
            // SIM contacts provider; its rows are read below by the column names number, name,
            // emails and _id.
            Uri uri = Uri.parse("content://icc/adn");
            //get Cursor by pagination
            if (mFrom == 1 && mItemsPerPage != -1 && mOffset != -1) {
				String strOrderAndLimit = "_id asc"+" limit "+mItemsPerPage+" offset "+mOffset;
				simCur = resolver.query(uri, null, null, null, strOrderAndLimit);
			}else{
				simCur = resolver.query(uri, null, null, null, null);
			}
			if (simCur != null) {
				String phone 		= "";
				String name 		= "";
				String emailAdd 	= "";
				
				// SIM paging is done here by walking the cursor, not by the provider. With 50
				// rows, itemsPerPage 10 and offset 20, rows 21 to 30 are read. With 15 rows and
				// offset 20, the page is empty.
				if (mFrom != 1 || mItemsPerPage == -1 || mOffset == -1) {//all of SIM contacts 
					while (simCur.moveToNext()) {
						try {
							// get phone number.
							phone = simCur.getString(simCur.getColumnIndex("number"));
							phone = phone.replace(" ", "");
							phone = phone.replace("-", "");
							if (phone.length() == 0)
								continue;
							JSONArray phoneNumsArray = new JSONArray();
							JSONArray emailsArray = new JSONArray();
							String contact_id = simCur.getString(simCur.getColumnIndex("_id"));
							name = simCur.getString(simCur.getColumnIndex("name"));
							//get emails.
							try {
								emailAdd = simCur.getString(simCur.getColumnIndex("emails"));
								// emails is a comma-separated list, so "a@x,b@y" gives two
								// entries; a missing column or null value lands in the catch and
								// leaves the array empty.
								String[] emailsArr = emailAdd.split(",");
								for (String singleEmail : emailsArr) {
									emailsArray.put(singleEmail);
								}
							} catch (Exception e) {
							}
							phoneNumsArray.put(phone);
							addToList(contact_id, name, phoneNumsArray, emailsArray);
						} catch (JSONException e) {
							strRet = e.toString();
							ret = 1;
							break;
						} catch(Exception e){
							strRet = e.toString();
						}
					}
				}else{									//SIM contacts by pagination, skip "mOffset" times to move to target pages
					// Skipping calls moveToNext without checking the result; once past the end the
					// cursor stays after the last row, so the page loop below finds nothing.
					for (int i = 0; i < mOffset; i++) {
						simCur.moveToNext();
					}
					for (int i = 0; i < mItemsPerPage; i++) {
						if (!simCur.moveToNext()) {
							break;
						}
						try {
							// get phone number.
							phone = simCur.getString(simCur.getColumnIndex("number"));
							phone = phone.replace(" ", "");
							phone = phone.replace("-", "");
							// A skipped row still uses up one of the itemsPerPage turns, so a page
							// can hold fewer entries than requested.
							if (phone.length() == 0)
								continue;
							JSONArray phoneNumsArray = new JSONArray();
							JSONArray emailsArray = new JSONArray();
							String contact_id = simCur.getString(simCur.getColumnIndex("_id"));
							name = simCur.getString(simCur.getColumnIndex("name"));
							//get emails.
							try {
								emailAdd = simCur.getString(simCur.getColumnIndex("emails"));
								String[] emailsArr = emailAdd.split(",");
								for (String singleEmail : emailsArr) {
									emailsArray.put(singleEmail);
								}
							} catch (Exception e) {
							}
							phoneNumsArray.put(phone);
							addToList(contact_id, name, phoneNumsArray, emailsArray);
						} catch (JSONException e) {
							strRet = e.toString();
							ret = 1;
							break;
						} catch(Exception e){
							strRet = e.toString();
						}
					}
				}	
				simCur.close();
			}else{
				strRet = "cursor is null";
				ret = 1;
			}
		} catch(SecurityException e){
			e.printStackTrace();
			ret = 1;
		} catch (Exception e) {
			e.printStackTrace();
			ret = 1;
		}
		return ret;
	}

	private void addToList(String contact_id, String name, JSONArray phoneNumsArray, JSONArray emailsArray) throws JSONException {
		if (phoneNumsArray.length() > 0) {
			String strPhone = (String) phoneNumsArray.get(0);
		} else {
			emailsArray.toString();
		}
		// Each person is stored as {id, name, phoneNums, emailAdds}; SIM entries carry exactly one
		// number.
		JSONObject singlePerson = new JSONObject();
		singlePerson.put("id", 			contact_id);
		singlePerson.put("name", 		name);
		singlePerson.put("phoneNums",		phoneNumsArray);
		singlePerson.put("emailAdds", 			emailsArray);
		mTempList.add(singlePerson);
	}
}
