/*
 * Wraps a JSON reply of a status flag, a message and a data payload kept as JSON text; parser
 * builds it from JSON, and writeToParcel with CREATOR carry it between Android components.
 */
package com.belviria.app.main.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonData implements Parcelable{
	public boolean status;
	public String message;
	public String data;
	public static CommonData parser(JSONObject object){
		CommonData data = new CommonData();
		try {
			data.status = object.getBoolean("status");
			data.message = object.getString("message");
			try{
				// An object payload is tried first; any failure falls back to reading an array, so
				// both shapes end up stored as JSON text.
				data.data = object.getJSONObject("data").toString();
			}catch (Exception e) {
				data.data = object.getJSONArray("data").toString();
			}
		} catch (JSONException e) {
			// Fields read before the failure keep their values, so status can be set while data is
			// null.
			data.data = null;
			Log.v("tag","Json解析异常");
		}
		return data;
	}
	
    @Override  
    public int describeContents() {  
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        dest.writeInt(status ? 1 : 0);
        dest.writeString(message);
        dest.writeString(data);
    }
    
    public static final Creator<CommonData> CREATOR = new Creator<CommonData>() {
        @Override  
        public CommonData[] newArray(int size) {  
            return new CommonData[size];  
        }  
        @Override  
        public CommonData createFromParcel(Parcel source) {
        	CommonData item = new CommonData();
        	// The read order must match writeToParcel: status as 1 or 0, then message, then data.
        	item.status = source.readInt() == 1;
        	item.message = source.readString();
        	item.data = source.readString();
            return item;
        }
    }; 
}
