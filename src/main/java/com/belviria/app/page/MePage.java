/*
 * Shows the user's profile and settings menu inside the RootViewManager frame. onCreateView
 * inflates the layout, and initView fills in the stored name and org and wires every row to a
 * single click listener. onActivityCreated then sets the title and hides the back arrow. Depending
 * on which row is tapped, the listener opens a titled web page, the settings or certificate
 * screens, or a logout confirmation that leads to the login screen.
 */
package com.belviria.app.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belviria.app.main.CommActivity;
import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.welcome.LoginActivity;
import com.belviria.zsy.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/*
 * 我的界面 
 */
public class MePage extends Fragment {

	/**
	 * Set in onCreate and used as the context for every screen and dialog this page opens.
	 */
	private FragmentActivity mActivity;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options;
	private ImageView userheaderimg;
	private RootViewManager rootManager;
	private View viewPrint;
	
	public static MePage newInstance() {
		return new MePage();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The manager's root view is what gets shown, so the inflated layout goes in through
		// setContentView.
		rootManager = RootViewManager.getRootViewManager(mActivity, inflater, container);
		View view = inflater.inflate(R.layout.mepage, container, false);
		initView(view);
		rootManager.setContentView(view);
		return rootManager.getRootView();
	}
	private void initView(View view) {
		View setLine01 = view.findViewById(R.id.set_line01);
		View setLine02 = view.findViewById(R.id.set_line02);
		View setLine03 = view.findViewById(R.id.set_line03);
		View setLine05 = view.findViewById(R.id.set_line05);
		View setLine06 = view.findViewById(R.id.set_line06);
		View linearUser = view.findViewById(R.id.linear_user);
		View linearAccount = view.findViewById(R.id.linear_account);
		View linearMessage = view.findViewById(R.id.linear_message);
		View linear_me_line01 = view.findViewById(R.id.linear_me_line01);
		userheaderimg = (ImageView) view.findViewById(R.id.userheaderimg);

		// One placeholder drawable covers loading, an empty URI and failure. Images are cached in
		// memory and on disk, respect EXIF orientation, and are drawn with a corner radius of 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.center01)
				.showImageForEmptyUri(R.drawable.center01)
				.showImageOnFail(R.drawable.center01).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		TextView textUserName=(TextView)view.findViewById(R.id.textType01);
		TextView textUserOrg=(TextView)view.findViewById(R.id.textType02);
		// These values are read from preferences only once, when the view is built, so values
		// saved later appear only after the view is recreated; the org field holds whatever
		// setUserOrg last stored.
		textUserName.setText(Setting.getPreferences().getUserName());
		textUserOrg.setText(Setting.getPreferences().getUserOrg());
		TextView textExit = (TextView)view.findViewById(R.id.text_exit);

		// One listener serves every row by comparing the clicked view by reference with the
		// captured locals, so each branch fires only for that exact view.
		View.OnClickListener myOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view == setLine05) {	//设置
					CommActivity.showSet(mActivity);
				}else if(view == linearUser){	//个人中心
					// linearUser and linear_me_line01 both open the same personal centre page.
					CommActivity.showCommonWebView(mActivity,"个人中心",Setting.getAppUrl(getString(R.string.url_user)));
				}else if(view == linearAccount){	//常用寄件人
					CommActivity.showCommonWebView(mActivity,"常用寄件人", Setting.getAppUrl(getString(R.string.url_contacts1)));
				}else if(view == linearMessage){	//常用收件人
					CommActivity.showCommonWebView(mActivity,"常用收件人",Setting.getAppUrl(getString(R.string.url_contacts2)));
				}else if(view == textExit){	//退出帐号
					// Choosing "否" only closes the dialog; choosing "是" opens the login screen
					// through LoginActivity.showLoginActivity.
					new AlertDialog.Builder(mActivity).setTitle("提示")
							.setMessage("确定要退出吗？")
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									LoginActivity.showLoginActivity(mActivity);
								}
							}).show();
				}else if(view == linear_me_line01){	//个人中心
					CommActivity.showCommonWebView(mActivity,"个人中心",Setting.getAppUrl(getString(R.string.url_user)));
				}else if (view == setLine01){	//意见反馈
					CommActivity.showCommonWebView(mActivity,"意见反馈",Setting.getAppUrl(getString(R.string.url_fadeback)));
				}else if (view == setLine02) {	//系统帮助
					CommActivity.showCommonWebView(mActivity,"系统帮助",Setting.getAppUrl(getString(R.string.url_help)));
				}else if (view == setLine03) {	//关于
					CommActivity.showCommonWebView(mActivity,"关于",Setting.getAppUrl(getString(R.string.url_about)));
				}else if (view == setLine06) {	//证书管理
					CommActivity.showModify(mActivity);
				}
			}
		};

		// Every view that the listener compares is registered here, so a new row needs both a
		// branch and a registration.
		setLine01.setOnClickListener(myOnClickListener);
		setLine02.setOnClickListener(myOnClickListener);
		setLine03.setOnClickListener(myOnClickListener);
		setLine05.setOnClickListener(myOnClickListener);
		setLine06.setOnClickListener(myOnClickListener);
		linearUser.setOnClickListener(myOnClickListener);
		linearAccount.setOnClickListener(myOnClickListener);
		linearMessage.setOnClickListener(myOnClickListener);
		textExit.setOnClickListener(myOnClickListener);
		linear_me_line01.setOnClickListener(myOnClickListener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootManager.setTitleStr("我的");
		rootManager.getRootView().findViewById(R.id.iv_page_back).setVisibility(View.INVISIBLE);
	}

	/**
	 * Fades in a loaded image only the first time its URI completes. For example, the first
	 * completion of a URI animates over 500 ms, and later completions of the same URI appear
	 * without a fade. The list is static and synchronized, so it is shared by all instances, and
	 * it gains one entry per distinct URI and is never cleared.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and its URI is not recorded, so a later successful load
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}


}
