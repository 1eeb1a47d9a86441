package com.belviria.app.main.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData {
	public String userName;
	public String mobilePhone;
	public String userId;

	/**
	 * All three keys are required; any missing key makes this return null.
	 */
	public static UserData parser(JSONObject object){
		UserData data = new UserData();
		try {
			data.userName = object.getString("userName");
			data.mobilePhone = object.getString("mobilePhone");
			data.userId = object.getString("userId");
		} catch (JSONException e) {
			Log.v("tag","Json解析异常");
			data = null;
		}
		return data;
	}
}
