/*
 * Shows the personal center screen by inflating the extras layout into the RootViewManager frame,
 * setting the title and sending the back button to the activity's back press; initView and
 * onActivityResult do nothing.
 */
package com.belviria.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belviria.app.main.RootViewManager;
import com.belviria.zsy.R;

/**
 * 额外信息页面
 */
public class UserFragment extends Fragment {
	private static final String TAG = "com.belviria.app.main.fragment.UserFragment";
	private FragmentActivity activity;
	private RootViewManager rootViewManager;
	private View contentView;
	private boolean isDebug = true;

	public static UserFragment newInstance() {
		return new UserFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is cached here because the back click listener created later calls its
		// onBackPressed.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootViewManager = RootViewManager.getRootViewManager(activity, inflater,
				container);
		// The content view goes inside the shared frame, and the frame's root view, not the
		// content view, is what this fragment returns.
		contentView = inflater.inflate(R.layout.extraspage, container, false);
		rootViewManager.setContentView(contentView);
		return rootViewManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        rootViewManager.setTitleStr("个人中心");
		rootViewManager.setBackClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		initView();
	}

	private void initView() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
