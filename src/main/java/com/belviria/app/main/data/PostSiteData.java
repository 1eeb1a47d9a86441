/*
 * Holds one site's name, address, coordinates, phone and number, all as strings; parser fills it
 * from a JSON object, and writeToParcel with CREATOR carry it between Android components.
 */
package com.belviria.app.main.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSiteData implements Parcelable{
	public String siteName;
	public String siteAddress;
	public String siteLatitude;
	public String siteLontitude;
	public String sitePhone;
	public String siteNum;
	
	public static PostSiteData parser(JSONObject object){
		PostSiteData data = new PostSiteData();
		try {
			// The JSON keys must match exactly as written, such as siteadress and sitelontitude,
			// and getString throws if any of the six is absent.
			data.siteName = object.getString("sitename");
			data.siteAddress = object.getString("siteadress");
			data.siteLatitude = object.getString("sitelatitude");
			data.siteLontitude = object.getString("sitelontitude");
			data.sitePhone = object.getString("sitephone");
			data.siteNum = object.getString("sitenum");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.v("tag","Json解析异常");
			// One missing key discards the whole object, so callers get null rather than a partly
			// filled site and must check for it.
			data = null;
		}
		return data;
	}
	
    @Override  
    public int describeContents() {  
        return 0;  
    }  
  
    @Override  
    public void writeToParcel(Parcel dest, int flags) {  
        // The strings are written in a fixed order that createFromParcel reads back the same way,
        // so adding a field means changing both.
        dest.writeString(siteName);
        dest.writeString(siteAddress);
        dest.writeString(siteLatitude);
        dest.writeString(siteLontitude);
        dest.writeString(sitePhone);
        dest.writeString(siteNum);
    }
    
    public static final Creator<PostSiteData> CREATOR = new Creator<PostSiteData>() {
        @Override  
        public PostSiteData[] newArray(int size) {  
            return new PostSiteData[size];  
        }  
        @Override  
        public PostSiteData createFromParcel(Parcel source) {
        	PostSiteData item = new PostSiteData();
        	item.siteName = source.readString();
        	item.siteAddress = source.readString();
        	item.siteLatitude = source.readString();
        	item.siteLontitude = source.readString();
        	item.sitePhone = source.readString();
        	item.siteNum = source.readString();
            return item;
        }
    };
}
