/*
 * Persists app settings as typed key/value pairs in the private SharedPreferences file
 * "hpsetting", and holds process-wide static values used to build page URLs and a data directory
 * path. Callers get an instance through getPreferences, which opens the file through the
 * application context. Each setX writes one fixed key and commits at once, and the matching getX
 * reads it back, returning 0, "" or false when the key is absent. setPfxContent, getPfxContent and
 * removeData take caller-supplied keys in the same file, and setClear wipes every key in it.
 */
package com.belviria.app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Setting {
	/**
	 * Instance field, not static, so it is only reachable through a Setting object.
	 */
	public final String TAG = "com.moduleLogin.login.Setting";

	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;

	/**
	 * indexUrl and areaCode are static and mutable, shared by every caller in the process;
	 * getAppUrl reads whatever was last assigned to them.
	 */
	public static String indexUrl = "";

	public static String areaCode = "";

	/**
	 * Computed once when the class is first loaded as the external storage root's absolute path
	 * with "/zsy" appended, so later changes to that root are not reflected.
	 */
	public static String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zsy";

	/**
	 * Plain concatenation with no separators added, so indexUrl "A/", areaCode "B/" and page
	 * "c.html" give "A/B/c.html"; any slashes must already be in the parts.
	 */
	public static String getAppUrl(String page) {
		  
		return indexUrl + areaCode + page;
	}

	//返回默认的setting
	public static Setting getPreferences() {
		// Builds a new Setting on every call rather than reusing one, so each caller gets its own
		// editor, while all instances read and write the same "hpsetting" file.
		return new Setting(MyApplication.getApplication());
	}
	
	/**
	 * Private so instances come only from getPreferences; the editor is created once here and
	 * reused by every setter of this instance.
	 */
	private Setting(Context context) {   
		//返回操作存储的工具类
		mPref = context.getSharedPreferences("hpsetting", Context.MODE_PRIVATE);
		// 得到SharePerferences 的编辑类
		mEditor = mPref.edit();
	}

	/**
	 * SharedPreferences keeps registered listeners by weak reference, so the caller must hold its
	 * own strong reference for callbacks to keep arriving, and should unregister with the same
	 * object.
	 */
	public void registerChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPref.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unRegisterChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPref.unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Exposes the underlying preferences for reads or edits beyond the typed accessors.
	 */
	public SharedPreferences getSharedPreferences() {
		return mPref;
	}
    public void setClear(){
    	// Removes every key in "hpsetting", including user, login and printer values and any keys
    	// written through setPfxContent.
    	mEditor.clear().commit();
    }
	
	public void setShowGuide(int isFirst) {
		// commit writes synchronously on the calling thread and its boolean result is dropped, a
		// pattern every setter below repeats.
		mEditor.putInt("guide", isFirst);
		mEditor.commit();
	}
	public int getShowGuide() {
		return mPref.getInt("guide", 0);
	}
	
	public void setDefaultPfxName(String pfxname) {
		mEditor.putString("pfxname", pfxname);
		mEditor.commit();
	}
	public String getDefaultPfxName() {
		return mPref.getString("pfxname", "");
	}
	
	public void setIsHasModify(int ishasmodify) {
		mEditor.putInt("ishasmodify", ishasmodify);
		mEditor.commit();
	}
	public int getIsHasModify() {
		return mPref.getInt("ishasmodify", 0);
	}
	
	public void setDefaultPfxUser(String PfxUser) {
		mEditor.putString("PfxUser", PfxUser);   
		mEditor.commit();
	}
	public String getDefaultPfxUser() {
		return mPref.getString("PfxUser", "");
	}
	
	public void setPfxContent(String pfxKey, String pfxnameDealWith) {
		// The key is chosen by the caller and shares the file with the fixed keys, so a key equal
		// to one of them, such as "guide", overwrites that setting.
		mEditor.putString(pfxKey, pfxnameDealWith);
		mEditor.commit();
	}
	public String getPfxContent(String pfxKey) {
		return mPref.getString(pfxKey, "");
	}
	
	public void setProvinceItem(int item) {
		mEditor.putInt("provinceitem", item);
		mEditor.commit();
	}
	public int getProvinceItem() {
		return mPref.getInt("provinceitem", 0);
	}
	
	public void setCityItem(int item) {
		mEditor.putInt("cityitem", item);
		mEditor.commit();
	}
	public int getCityItem() {
		return mPref.getInt("cityitem", 0);
	}
	
	public void setAreaItem(int item) {
		mEditor.putInt("areaitem", item);
		mEditor.commit();
	}
	public int getAreaItem() {
		return mPref.getInt("areaitem", 0);
	}
	
	public void setModifyPage(int ModifyPage) {
		mEditor.putInt("modifypage", ModifyPage);
		mEditor.commit();
	}
	public int getModifyPage() {
		return mPref.getInt("modifypage", 0);
	}
	
	public void setModifyDetialPage2(int ModifyPage) {
		mEditor.putInt("modifydetialpage2", ModifyPage);
		mEditor.commit();
	}
	public int getModifyDetialPage2() {
		return mPref.getInt("modifydetialpage2", 0);
	}
	
	public void setModifyDetialPage(int ModifyPage) {
		mEditor.putInt("modifydetialpage", ModifyPage);
		mEditor.commit();
	}
	public int getModifyDetialPage() {
		return mPref.getInt("modifydetialpage", 0);
	}
	
	
	public void setDefaultPfxDate(String pfxdate) {
		mEditor.putString("pfxdate", pfxdate);
		mEditor.commit();
	}
	public String getDefaultPfxDate() {
		return mPref.getString("pfxdate", "");
	}
	
	//多个证书是，带过去默认的证书名称
		public void setDefaultWhenHasOrther(int ortherpfx) {
			mEditor.putInt("ortherpfx", ortherpfx);
			mEditor.commit();
		}
		public int getDefaultWhenHasOrther() {
			return mPref.getInt("ortherpfx", 0);
		}
	
	public void setPushAgent(boolean pushAgent) {
		mEditor.putBoolean("pushAgent", pushAgent);
		mEditor.commit();
	}
	/**
	 * Returns a Boolean autoboxed from the primitive read; an absent key gives false.
	 */
	public Boolean getPushAgent() {
		return mPref.getBoolean("pushAgent", false);
	}
	
	public void setUpdataWifi(boolean updataState) {
		mEditor.putBoolean("updataState", updataState);
		mEditor.commit();
	}
	public Boolean getUpdataWifi() {
		return mPref.getBoolean("updataState", false);
	}
	
	public void setDefaultPfxFrom(String pfxfrom) {
		mEditor.putString("pfxfrom", pfxfrom);
		mEditor.commit();
	}
	public String getDefaultPfxFrom() {
		return mPref.getString("pfxfrom", "");
	}
	
	public void setCurrentNotBondPrinter(String rebondPrinter) {
		mEditor.putString("rebondPrinter", rebondPrinter);
		mEditor.commit();
	}
	public String getCurrentNotBondPrinter() {
		return mPref.getString("rebondPrinter", "");
	}
	
	public void setGloblePrinter(String globlePrinter) {
		mEditor.putString("globlePrinter", globlePrinter);
		mEditor.commit();
	}
	public String getGloblePrinter() {
		return mPref.getString("globlePrinter", "");
	}
	
	public void setDefaultPrinterMac(String DefaultPrinterMac) {
		mEditor.putString("DefaultPrinterMac", DefaultPrinterMac);
		mEditor.commit();
	}
	public String getDefaultPrinterMac() {
		return mPref.getString("DefaultPrinterMac", "");
	}
	
	public void setGloablePfxFileName(String GloablePfxFileName) {
		mEditor.putString("GloablePfxFileName", GloablePfxFileName);
		mEditor.commit();
	}
	public String getGloablePfxFileName() {
		return mPref.getString("GloablePfxFileName", "");
	}
	
	public void setDefaultState(int state) {
		mEditor.putInt("state", state);
		mEditor.commit();
	}
	public int getDefaultState() {
		return mPref.getInt("state", 0);
	}
	
	public void removeData(String key) {
		// Accepts any key, fixed or caller-chosen; removing a key that is absent still commits
		// without error.
		mEditor.remove(key);
		mEditor.commit();
	}
	
	public void setUserOrg(String userorg) {
		mEditor.putString("userorg", userorg);
		mEditor.commit();
	}
	public String getUserOrg() {
		return mPref.getString("userorg", "");
	}
	
	public void setUserName(String username) {
		mEditor.putString("username", username);
		mEditor.commit();
	}
	public String getUserName() {
		return mPref.getString("username", "");
	}
	
	public void setUserFace(String userface) {
		mEditor.putString("userface", userface);
		mEditor.commit();
	}
	public String getUserFace() {
		return mPref.getString("userface", "");
	}
	public void setPassWord(String password) {
		mEditor.putString("password", password);
		mEditor.commit();
	}
	public String getPassWord() {
		return mPref.getString("password", "");
	}
	public void setLoginAuto(boolean loginauto) {
		mEditor.putBoolean("loginauto", loginauto);
		mEditor.commit();
	}
	public boolean getLoginAuto() {
		return mPref.getBoolean("loginauto", false);
	}
}
