/*
 * Shows one stored certificate's details and lets the user make it the default or delete it.
 * newInstance puts the entry name into the arguments; onCreate reads it back, onCreateView places
 * the layout inside the shared root view, and onActivityCreated sets the title bar before initView
 * runs. initView fills the fields from a comma-separated entry in Setting's preferences and
 * attaches one click listener to both actions. Both actions rebuild key file paths from field 3 of
 * the entry and change preference values that other screens share.
 */
package com.belviria.app.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.util.Base64;
import com.belviria.app.util.CertificateConfig;
import com.belviria.app.util.FileTools;
import com.belviria.app.util.StreamUtil;
import com.belviria.printer2.AESutil;
import com.belviria.welcome.LoginActivity;
import com.belviria.zsy.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class MOdifyDetialFragment extends Fragment{
	private RootViewManager rootManager;
	private View contentView;
	FileTools filetool;
	private String pfxName;
	FragmentActivity activity;
	boolean isDebug = true;

	/**
	 * The name given here becomes the only argument, and onCreate reads it back, so creating the
	 * fragment any other way leaves getArguments null.
	 */
	public static MOdifyDetialFragment newInstance(String pfxName) {
		MOdifyDetialFragment fragment = new MOdifyDetialFragment();
		Bundle b = new Bundle();
		b.putString("pfxName",pfxName);

		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pfxName = getArguments()
        		.getString("pfxName");
		// The activity is cached here because the dialog callbacks and the finish calls below use
		// it long after the view is built.
		activity = getActivity();
		filetool = FileTools.GetInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The detail layout is inflated separately and set inside the root view, and that root
		// view is what gets returned.
		rootManager = RootViewManager.getRootViewManager(activity, inflater, container);
		contentView = inflater.inflate(R.layout.pfxdetial, container, false);
		rootManager.setContentView(contentView);
		return rootManager.getRootView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//设置标题栏
		rootManager.setTitleStr("设置");
		rootManager.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.getPreferences().setModifyPage(1);
				activity.onBackPressed();
			}
		});

		initView();
	}
	
	private void initView() {
		final TextView textUserTitle = (TextView) contentView.findViewById(R.id.text_pfxname_detial);
		final TextView textOrgTitle = (TextView) contentView.findViewById(R.id.text_pfxname_detial_line02);
		final TextView textDateTitle = (TextView) contentView.findViewById(R.id.text_pfxname_detial_line03);
		final TextView textUser = (TextView) contentView.findViewById(R.id.text_pfxdate_detial);
		final TextView textOrg = (TextView) contentView.findViewById(R.id.text_pfxdate_detial_line02);
		final TextView textDate = (TextView) contentView.findViewById(R.id.text_pfxdate_detial_line03);
		final TextView textSetDefault = (TextView) contentView.findViewById(R.id.text_isdefault_detial_setdefault);
		final TextView textDelete = (TextView) contentView.findViewById(R.id.text_isdefault_detial_delete);
		// One listener serves both buttons and tells them apart by the clicked view. Its three
		// fields are rebuilt on every click and then read by the dialog callbacks, so each dialog
		// works on the entry that was shown when it opened.
		View.OnClickListener mOnclickListener = new View.OnClickListener() {
			String[] pfxContent;
			String pfxFilePrivate;
			String pfxPassFilePrivate;
			@Override
			public void onClick(View v) {
				// The entry is looked up by the text shown in textUser (field 0), not by pfxName.
				// Index 3 must exist: it is the file base name.
				pfxContent = Setting.getPreferences().getPfxContent(textUser.getText().toString().trim()).split(",");
				//获取证书文件私有地址
				pfxFilePrivate = Setting.dataPath+ "/certificate/"+pfxContent[3]+".dat";
				// For an entry such as user,org,date,cert01 the key files are
				// dataPath/certificate/cert01.dat and dataPath/certificate/cert01.pass.
				pfxPassFilePrivate = Setting.dataPath + "/certificate/"+pfxContent[3]+".pass";
				if (v==textSetDefault) {
					new AlertDialog.Builder(activity)  
					.setTitle("提示")  
					.setMessage("是否设置为默认证书？")  
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}  
						})  
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
		            
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							File f = new File(pfxFilePrivate);
							InputStream pfxFilePrivateStream = null;
							// A missing key file is only logged: no toast appears, nothing is
							// saved and the page stays open.
							if (!f.exists()) {
								Log.v("tag", "文件不存在");
							}else {
								pfxFilePrivateStream = new FileInputStream(f);
								// The stored file holds Base64 text of encrypted bytes, which is
								// decoded, decrypted and wrapped back into a stream for the
								// certificate loader.
								byte[] temp = AESutil.decrypt(Base64
										  .decode(StreamUtil
												  .InputStreamTOByte(pfxFilePrivateStream)), "<AES_KEY>");
								pfxFilePrivateStream = StreamUtil.byteTOInputStream(temp);
								String pfxPassPrivate = null;
								File f2 = new File(pfxPassFilePrivate);
								// Everything after this, including the flag reset and finish, runs
								// only when the password file also exists.
								if (f2.exists()) {
									InputStream pfxPassStream = new FileInputStream(f2);
									
									pfxPassPrivate = StreamUtil.byteTOString(AESutil.decrypt(Base64
											   .decode(StreamUtil
													   .InputStreamTOByte(pfxPassStream)), "<AES_KEY>"));
									if (isDebug) {
										// The log records only whether the password was read,
										// never its value.
										Log.v("pfxPassPrivate"+"tag", pfxPassPrivate != null ? "loaded" : "null");
									}
									if (pfxFilePrivateStream!=null&&pfxPassPrivate!=null) {
										// Passes this certificate's file name, which the entry that
										// CertificateConfig stores again must keep.
										CertificateConfig.initPrivateKeyAndX509Certificate(activity, pfxFilePrivateStream, pfxPassPrivate,pfxContent[3]);
										Toast.makeText(activity, "默认证书设置成功！", Toast.LENGTH_SHORT).show();
										//将默认证书固件名存入配置文件偏好
										Setting.getPreferences().setDefaultPfxName(pfxContent[3]);
										// The default user changes only together with the loaded key.
										Setting.getPreferences().setDefaultPfxUser(textUser.getText().toString().trim());
										textSetDefault.setEnabled(false);
										textSetDefault.setText("当前默认");
									}
									// This reset and the finish below run even when the null check
									// above fails, so the page can close without a new default
									// being set.
									if (Setting.getPreferences().getDefaultWhenHasOrther() == 1) {
										Setting.getPreferences().setDefaultWhenHasOrther(0);
									}
									//结束堆栈
									activity.finish();
								}	
							}
						} catch (Exception e) {
							// Any read, decode, decrypt or certificate load failure lands here and
							// shows the failure toast instead of closing the page.
							e.printStackTrace();
							Toast.makeText(activity, "默认证书设置失败！", Toast.LENGTH_SHORT).show();
						}
						
						
					}
						}).show();
				} else if ( v== textDelete ) {
					new AlertDialog.Builder(activity)  
					.setTitle("提示")  
					.setMessage("是否删除证书？")  
					      .setNegativeButton("否", new DialogInterface.OnClickListener() {
													
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}  
			     })  
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
        
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//先删除文件
				if (filetool!=null) {
					// Without a FileTools instance neither the files nor the preferences change,
					// yet the toast and navigation below still run.
					filetool.delete(pfxFilePrivate);
					filetool.delete(pfxPassFilePrivate);
					//从全局配置文件删除它
					Setting.getPreferences().removeData(textUser.getText().toString().trim());
					//同时删除全局配置文件存储的信息；
					//第一步获取存储的路径字符串
					String[] gloablPfx = Setting.getPreferences().getGloablePfxFileName().split(",");
					Log.v("删除前", Setting.getPreferences().getGloablePfxFileName());
					if (gloablPfx!=null) {
						// The list is rebuilt without the displayed name, and newItemNum puts
						// commas only between kept items: removing b from a,b,c gives a,c, and
						// removing the only entry gives an empty string.
						int newItemNum = 0;
						StringBuilder sb  = new StringBuilder();
						//从循环中数组存进去
						for (int i = 0; i < gloablPfx.length; i++) {
							if (!gloablPfx[i].equals(textUser.getText().toString().trim())) {
								newItemNum++;
								if (newItemNum!=1) {
									sb.append(",");
								}
								sb.append(gloablPfx[i]);
							}
						}
						//重新保存到sharprence中去
						Setting.getPreferences().setGloablePfxFileName(sb.toString());
					}
				}
				Log.v("删除后", Setting.getPreferences().getGloablePfxFileName());
				Toast.makeText(activity, "证书已删除 ", Toast.LENGTH_SHORT).show();
				//删除完后，进行跳转
				
				//如果当前删除的是默认证书
				
				String[] gloablPfx2 = Setting.getPreferences().getGloablePfxFileName().split(",");
				Log.v("gloablPfx2", gloablPfx2.toString());
				// The comparison uses the displayed name from textUser, which is field 0 of the entry.
				if (Setting.getPreferences().getDefaultPfxUser().equals(textUser.getText().toString().trim())) {

					if (!gloablPfx2[0].equals("")){//如果当前删除的是默认证书，且有其他证书，则做标记后结束页面
						// Flag value 1 marks that the default was deleted while other certificates
						// remain; the set-default path above resets it to 0.
						Setting.getPreferences().setDefaultWhenHasOrther(1);
						activity.finish();
					}else {//如果当前删除的是默认证书，且无其他证书：清空默认证书名，跳转登录页面
						Setting.getPreferences().setDefaultPfxName("");
						LoginActivity.showLoginActivity(activity);
					}
				}else {//如果当前删除的不是默认证书
						if(Setting.getPreferences().getGloablePfxFileName().equals("")) {//如果当前删除的不是默认证书，且删除完所有证书啦！！！
							Log.v("getGloablePfxFileName()", "空值");
							Setting.getPreferences().setDefaultWhenHasOrther(0);
							Setting.getPreferences().setDefaultPfxName("");
							LoginActivity.showLoginActivity(activity);
						}else {//如果当前删除的不是默认证书，且删除完时还有证书：直接跳转前一个页面
								activity.finish();
							}
					}
				}
									  }).show();
				}
			}
		};
		
		// Without a name the detail texts keep their layout values, but both buttons still get the
		// listener.
		if (pfxName!=null) {
			String pfxContentStr = Setting.getPreferences().getPfxContent(pfxName);
			String[] pfxContent = pfxContentStr.split(",");
			// Entries with three fields or fewer stop here before any listener is attached, so
			// neither button reacts.
			if (pfxContent.length<=3) {
				return;
			}else {
				//修改默认证书
				if (pfxContent[0].equals(Setting.getPreferences().getDefaultPfxUser())) {
					// Field 0 matching the default user means this entry is already the default,
					// so its button is disabled and relabelled.
					textSetDefault.setEnabled(false);
					textSetDefault.setText("当前默认");
				}else {
					textSetDefault.setEnabled(true);
				}
			}
			textUser.setText(pfxContent[0]);
			textOrg.setText(pfxContent[1]);
			textDate.setText(pfxContent[2]);
		}
	
		textSetDefault.setOnClickListener(mOnclickListener);
		textDelete.setOnClickListener(mOnclickListener);
	
	}
}
