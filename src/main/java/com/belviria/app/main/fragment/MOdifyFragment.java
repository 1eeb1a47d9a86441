/*
 * Lists the certificates recorded in preferences, opens a detail screen for a tapped one, and
 * imports a new .pfx file picked through the file explorer. The title bar's right button opens the
 * explorer. The chosen path comes back as a local broadcast, and its receiver passes it to
 * readPfxFile. That method loads the key and certificate, saves AES-encrypted, Base64-encoded
 * copies of the file and its password file under the data path, and reloads the list. The three
 * parallel lists are created once in initView and given to the adapter; initData later clears and
 * refills those same lists in place, so the adapter keeps seeing current data.
 */
package com.belviria.app.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.main.common.CommonListAdapter;
import com.belviria.app.util.Base64;
import com.belviria.app.util.CertificateConfig2;
import com.belviria.app.util.FileExplorer;
import com.belviria.app.util.FileTools;
import com.belviria.app.util.PfxUtil;
import com.belviria.app.util.StreamUtil;
import com.belviria.printer2.AESutil;
import com.belviria.zsy.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MOdifyFragment extends Fragment {

	private boolean isDebug = true;
	private FragmentActivity activity;
	private RootViewManager rootManager;
	private View contentView;
	private CommonListAdapter adapter;

	//用于保存证书列表，
	private List<Integer> isdefault;
	/**
	 * Index i in pfxNames, pfxInfos and isdefault always describes the same certificate: field 0
	 * of its stored content, field 2 of that content, and a 1/0 default flag.
	 */
	private List<String> pfxNames;
	private List<String> pfxInfos;
	
	// 自定义动态广播
	private static final String DYNAMICACTION = "njupt.zhb.sendpath";
	/**
	 * Runs on the main thread for each local broadcast carrying DYNAMICACTION and hands the path
	 * extra to readPfxFile.
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("MOdifyFragment", "接收自定义动态注册广播消息");
			if (intent.getAction().equals(DYNAMICACTION)) {
				String path = intent.getStringExtra("path");
				readPfxFile( path );
			}
		}
	};
	
 
	private FileTools fileTools;
	public static MOdifyFragment newInstance() {
		return new MOdifyFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		fileTools = FileTools.GetInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootManager = RootViewManager.getRootViewManager(activity, inflater,
				container);
		contentView = inflater.inflate(R.layout.modifypage,
				container, false);
		rootManager.setContentView(contentView);

		
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The receiver is registered here and unregistered in onDestroy, so a path is handled
		// whenever this fragment exists, even while the detail screen covers it.
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(DYNAMICACTION);
		// Only this app's own file explorer may hand a path over, so the receiver is local.
		LocalBroadcastManager.getInstance(activity).registerReceiver(dynamicReceiver, filter_dynamic);

		rootManager.setTitleStr("设置");
		rootManager.setRightButton("添加", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				FileExplorer.showFileExplorer(activity);
			}
		});
		rootManager.setBackClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A value of 1 keeps the user on this screen until a default is chosen; the same
				// check shows the reminder toast at the end of initView.
				if (Setting.getPreferences().getDefaultWhenHasOrther() == 1) {
					Toast.makeText(activity, "请先设置一个默认证书。", Toast.LENGTH_LONG).show();
				} else {
					activity.onBackPressed();
				}

			}
		});
		initView();
	}

	private void initView() {
		ListView pfxListView = (ListView) contentView.findViewById(R.id.pfx_listview);
		
		pfxNames = new ArrayList<String>();
		pfxInfos = new ArrayList<String>();
		isdefault = new ArrayList<Integer>();
		// The global preference is a comma-separated list of keys, and each key's content is
		// comma-separated too; for example, content "certA,x,desc" adds "certA" to pfxNames and
		// "desc" to pfxInfos.
		String[] pfxListEnum=Setting.getPreferences().getGloablePfxFileName().split(",");
		for(int i=0;i<pfxListEnum.length;i++){
			String [] tempContentPfx=Setting.getPreferences().
					getPfxContent(pfxListEnum[i]).split(",");
			Log.v("Setting.getPreferences()",Setting.getPreferences().getPfxContent(pfxListEnum[i]));
			// An empty first field shows the empty-content page and ends the loop, so keys after
			// it are never read; the refresh callback does nothing.
			if(tempContentPfx[0].equals("")){//本地加密存储证书为空页面
				rootManager.showNullContentPage(new RootViewManager.onRefreshContentListener(){
					@Override
					public void onRefresh() {
						
					}
				
				}, "当前无可用证书。");
				break;
			}else{
				pfxNames.add(tempContentPfx[0]);
				pfxInfos.add(tempContentPfx[2]);
				
				// The flag is 1 where the name equals the stored default user and 0 otherwise;
				// this keeps the three lists the same length.
				if(Setting.getPreferences().getDefaultPfxUser().equals(tempContentPfx[0])){
					isdefault.add(1);
				}else{
					isdefault.add(0);
				}
			}
		}
		
		adapter = new CommonListAdapter(activity, pfxNames, pfxInfos, isdefault);
		pfxListView.setAdapter(adapter);
		pfxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail fragment covers the whole content area and goes on the back stack;
				// onHiddenChanged reloads the list when this fragment is shown again.
				FragmentManager manager = getFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				ft.add(android.R.id.content, MOdifyDetialFragment.newInstance(pfxNames.get(position)));
				ft.addToBackStack("");
				ft.commit();
				ft.hide(MOdifyFragment.this);
			}
		});
		
		if (Setting.getPreferences().getDefaultWhenHasOrther() == 1) {
			Toast.makeText(activity, "请设置默认证书", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Must run after initView, which creates the lists and the adapter; onResume and
	 * onHiddenChanged both come after onActivityCreated. The loop stops at the first content that
	 * splits into a single field, for example one with no comma.
	 */
	private void initData(){
		pfxNames.clear();
		pfxInfos.clear();
		isdefault.clear();		
		String[] pfxListEnum=Setting.getPreferences().getGloablePfxFileName().split(",");
		for(int i=0;i<pfxListEnum.length;i++){
			String [] tempContentPfx=Setting.getPreferences().
					getPfxContent(pfxListEnum[i]).split(",");
			if(tempContentPfx.length==1){
				break;
			}else{
				pfxNames.add(tempContentPfx[0]);
				pfxInfos.add(tempContentPfx[2]);
				if(Setting.getPreferences().getDefaultPfxUser().equals(tempContentPfx[0])){
					isdefault.add(1);
				}else{
					isdefault.add(0);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			initData();
		}
	}

	/**
	 * Expects a path ending in .pfx with a password file of the same base name beside it:
	 * /sd/a/cert.pfx pairs with /sd/a/cert.txt and is saved as cert.dat and cert.pass under
	 * Setting.dataPath plus /certificate. Any other ending only shows the cancelled toast.
	 */
	private void readPfxFile(String paraPath) {
		Log.v("modifyFragmentreadPfxFile",paraPath);
		if (isDebug) {
			Log.v("tag","打开自定义文件管理器返回");
		}
		String pfxFile=paraPath; 
		if(!pfxFile.endsWith(".pfx")){
			Toast.makeText(activity, "操作已取消。", Toast.LENGTH_SHORT).show();
		}else{
			String namePfx=pfxFile.substring(pfxFile.lastIndexOf("/")+1,pfxFile.length());							
			if (isDebug) {
				Log.v("name文件路径", namePfx.substring(0,namePfx.length()-4));
			}
			String pfxPassFileName=namePfx.substring(0,namePfx.length()-4)+".txt";
			String pfxPassFile =pfxFile.substring(0,
								pfxFile.lastIndexOf("/")+1)+
								pfxPassFileName;
			String pfxPassNewFile=Setting.dataPath+"/certificate";
			//先获取证书密码
			try {
				InputStream pfxStream=PfxUtil.getPfxFile(pfxFile);
				String pfxPassword=PfxUtil.getPfxPass(pfxPassFile);
				// The default state is reset to 0 before the load and again in the catch, so both
				// outcomes leave it at 0.
				Setting.getPreferences().setDefaultState(0);
				if(pfxStream!=null&&pfxPassword!=null){
					CertificateConfig2.initPrivateKeyAndX509Certificate(
						activity, pfxStream, pfxPassword, namePfx.substring(0,namePfx.length()-4));
				Toast.makeText(activity, "用户证书加载成功！", Toast.LENGTH_SHORT).show();
				// The list reloads right after loading, before the encrypted copies below are
				// written.
				initData();
				}else{
					// Without the certificate or its password nothing is loaded, so nothing is moved.
					Toast.makeText(activity, "用户证书加载失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Each copy re-reads its source through PfxUtil.getPfxFile, encrypts the bytes
				// with AESutil, Base64-encodes them and writes the result. A source file is
				// deleted only when its write returns true, so a failed write leaves the original
				// in place.
				if(fileTools!=null){
					if (fileTools.writeFile2(pfxPassNewFile+"/"+namePfx.substring(0,namePfx.length()-4) + ".dat", 
							Base64.encode(AESutil.encrypt(StreamUtil.
									InputStreamTOByte(PfxUtil.getPfxFile(pfxFile)),"<AES_KEY>")))) {
						if (isDebug) {
							Log.v("重新写入证书", "重新写入证书成功");
						}
						fileTools.delete(pfxFile);
					}
					//存密码
					
					if (fileTools.writeFile2(pfxPassNewFile+"/"+namePfx.substring(0,namePfx.length()-4) + ".pass", 
							Base64.encode(AESutil.encrypt(StreamUtil.
									InputStreamTOByte(PfxUtil.getPfxFile(pfxPassFile)),"<AES_KEY>")))) {
						if (isDebug) {
							Log.v("重新写入密码", "重新写入密码成功");
						}
						fileTools.delete(pfxPassFile);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "用户证书加载失败！", Toast.LENGTH_SHORT).show();
				Setting.getPreferences().setDefaultState(0);
			}
			
			if (isDebug) {
				Log.v("文件路径", paraPath);
				Log.v("pfxPassNewFile文件路径", pfxPassNewFile);
			}
		}
	}
	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(dynamicReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from preferences on every resume to pick up changes made while paused.
		initData();
	}
}
