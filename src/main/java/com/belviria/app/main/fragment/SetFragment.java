/*
 * Builds the general settings screen. A single click listener serves five rows: two run a printer
 * test, one clears the internal and external cache directories, one checks for updates through
 * UmengUpdateAgent, and one opens the map. Two toggle buttons mirror stored preferences. The first
 * enables or disables the application's push agent and saves that choice; the second only saves
 * the Wi-Fi update flag. initView measures the cache size into cacheDataSize, and the clear action
 * later reports that figure in its toast.
 */
package com.belviria.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.util.AppTools;
import com.belviria.app.util.FileTools;
import com.belviria.printer2.PrintUtil2;
import com.belviria.zsy.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 通用设置页面
 */
public class SetFragment extends Fragment {
	private static final String TAG = "com.belviria.app.main.fragment.SetFragment";
	private FragmentActivity activity;
	private RootViewManager rootViewManager;
	private View contentView;
	private PrintUtil2 printUtil = null;
	/**
	 * Set after the first clear so the size toast appears only once per fragment instance; the
	 * size it reports is the one measured in initView.
	 */
	private boolean isClearCache = false;
	private TextView textCacheDataSize;
	private String cacheDataSize = "";
	private ToggleButton toggleButton01;
	private ToggleButton toggleButton02;

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_line02:// 打印机测试

				// This printer test goes through CommActivity.showPrinter, while set_line09 prints
				// the same text directly through printUtil with TAG.
				CommActivity.showPrinter(activity,
						"\n\n-----------打印机测试----------\n掌上邮\n"
								+ new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss")
										.format(new Date()));
				break;
			case R.id.set_line05:// 清除缓存
				Log.v("内部缓存大小", FileTools.getAutoFileOrFilesSize(activity
						.getCacheDir().getAbsolutePath()));
				if (activity.getExternalCacheDir() != null)
					Log.v("外部缓存大小", FileTools.getAutoFileOrFilesSize(activity
							.getExternalCacheDir().getAbsolutePath()));
				// Deletes entries last modified before the moment of each call in both cache
				// roots; clearCacheFolder returns 0 for a null directory, so a missing external
				// cache is skipped.
				clearCacheFolder(activity.getCacheDir(),
						System.currentTimeMillis());
				clearCacheFolder(activity.getExternalCacheDir(),
						System.currentTimeMillis());
				// The label drops the size in brackets once the cache is cleared.
				textCacheDataSize.setText("清除缓存");
				if (!isClearCache) {
					Toast.makeText(activity, "清理" + cacheDataSize + "缓存",
							Toast.LENGTH_SHORT).show();
					isClearCache = true;
				}
				break;

			case R.id.set_line07:
				// Auto popup is off so that the listener decides what to show; forceUpdate starts
				// the check at once, and status codes other than 0 to 3 show nothing.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case 0:// 有更新
							UmengUpdateAgent.showUpdateDialog(activity,
									updateInfo);
							break;
						case 1:// 没有更新
							Toast.makeText(activity, "没有更新", Toast.LENGTH_SHORT)
									.show();
							break;
						case 2:// 非wifi
							Toast.makeText(activity, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:// 超时
							Toast.makeText(activity, "超时", Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(activity);
				break;

			case R.id.set_line09:// 打印机测试
				if (printUtil != null) {
					printUtil.printString("\n\n-----------打印机测试----------\n掌上邮\n"
							+ new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss")
									.format(new Date()), TAG);
				}
				break;
			case R.id.set_line10:// 显示地图
				CommActivity.showMap(activity);
				break;
			default:
				break;
			}

		}
	};

	public static SetFragment newInstance() {
		return new SetFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		printUtil = new PrintUtil2(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootViewManager = RootViewManager.getRootViewManager(activity,
				inflater, container);
		contentView = inflater.inflate(R.layout.setpage, container, false);
		rootViewManager.setContentView(contentView);
		return rootViewManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rootViewManager.setTitleStr("设置");
		rootViewManager.setBackClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		initView();
	}

	private void initView() {
		final View line02 = contentView.findViewById(R.id.set_line02);
		final View line05 = contentView.findViewById(R.id.set_line05);
		final View line07 = contentView.findViewById(R.id.set_line07);
		final View line09 = contentView.findViewById(R.id.set_line09);
		final View line10 = contentView.findViewById(R.id.set_line10);
		final TextView textVersion = (TextView) contentView
				.findViewById(R.id.text_version);
		textCacheDataSize = (TextView) contentView
				.findViewById(R.id.viewCacheDataSize);
		textVersion.setText(AppTools.getVersion(activity));
		toggleButton01 = (ToggleButton) contentView
				.findViewById(R.id.toogle_button01);
		toggleButton02 = (ToggleButton) contentView
				.findViewById(R.id.toogle_button02);
		// Toggle states are set from preferences before the listeners are attached.
		boolean pushAgent = Setting.getPreferences().getPushAgent();
		boolean updataWifi = Setting.getPreferences().getUpdataWifi();
		if (pushAgent) {
			toggleButton01.setToggleOn();
		} else {
			toggleButton01.setToggleOff();
		}
		if (updataWifi) {
			toggleButton02.setToggleOn();
		} else {
			toggleButton02.setToggleOff();
		}
		line02.setOnClickListener(myOnClickListener);
		line09.setOnClickListener(myOnClickListener);
		line10.setOnClickListener(myOnClickListener);
		line05.setOnClickListener(myOnClickListener);
		line07.setOnClickListener(myOnClickListener);
		toggleButton01.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					// The agent is enabled, and the preference saved, only when the agent is
					// currently disabled. A toggle that already matches the agent's state leaves
					// the stored flag unchanged, and the same applies when disabling.
					if (!((MyApplication) activity.getApplicationContext())
							.getmPushAgent().isEnabled()) {
						((MyApplication) activity.getApplicationContext())
								.getmPushAgent().enable();
						Setting.getPreferences().setPushAgent(true);
					}
				} else {
					if (((MyApplication) activity.getApplicationContext())
							.getmPushAgent().isEnabled()) {
						((MyApplication) activity.getApplicationContext())
								.getmPushAgent().disable();
						Setting.getPreferences().setPushAgent(false);
					}
				}

			}
		});
		toggleButton02.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				if (on) {
					Setting.getPreferences().setUpdataWifi(true);
				} else {
					Setting.getPreferences().setUpdataWifi(false);
				}

			}
		});
		// Removes every non-digit from the internal size text. If the result is exactly "0" and an
		// external cache exists, the external size is shown; otherwise the internal size is. For
		// example, "0B" becomes "0" and picks the external size, while "1.5KB" becomes "15" and
		// keeps the internal size.
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		if (p.matcher(
				FileTools.getAutoFileOrFilesSize(activity.getCacheDir()
						.getAbsolutePath())).replaceAll("").trim().equals("0")
				&& activity.getExternalCacheDir() != null) {
			cacheDataSize = FileTools.getAutoFileOrFilesSize(activity
					.getExternalCacheDir().getAbsolutePath());
		} else {
			cacheDataSize = FileTools.getAutoFileOrFilesSize(activity
					.getCacheDir().getAbsolutePath());
		}
		textCacheDataSize.setText("清除缓存(" + cacheDataSize + ")");
	}

	/**
	 * Ignores every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 清除缓存目录
	 * 
	 * @param dir
	 *            目录
	 * @param currentTime
	 *            当前系统时间
	 * @return 删除的文件数
	 */
	private int clearCacheFolder(final File dir, final long currentTime) {
		// Recurses before checking the child itself, so a directory's contents are removed before
		// the directory. File.delete removes only empty directories, so a subdirectory that keeps
		// any file stays.
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {

					// 递归
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, currentTime);
					}
					// Only entries modified strictly before currentTime are deleted, and each
					// successful delete counts; a folder holding two old files and emptied that
					// way yields 3.
					if (child.lastModified() < currentTime) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including the one from iterating a null listFiles result, stops
				// the scan of this directory but keeps the count so far.
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

}
