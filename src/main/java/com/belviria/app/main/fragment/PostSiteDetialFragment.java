/*
 * Shows one site handed to newInstance. The site travels as a Parcelable argument under "sitedata"
 * and is read back in onCreateView to fill three text rows. onActivityCreated then sets the title
 * and back button on the shared title frame.
 */
package com.belviria.app.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.data.PostSiteData;
import com.belviria.zsy.R;

/**
 * One post site's name, address and phone.
 */
public class PostSiteDetialFragment extends Fragment {
	private FragmentActivity activity;
	private RootViewManager rootManager;
	private View contentView;

	public static PostSiteDetialFragment newInstance(PostSiteData site) {
		PostSiteDetialFragment fragment = new PostSiteDetialFragment();
		Bundle b = new Bundle();
		// Arguments are kept when the fragment is recreated, so the site is stored there rather
		// than in a field; this requires PostSiteData to be Parcelable.
		b.putParcelable("sitedata", site);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootManager = RootViewManager.getRootViewManager(activity, inflater, container);
		contentView = inflater.inflate(R.layout.postsitedetial, container, false);
		rootManager.setContentView(contentView);
		// The key must match the one written in newInstance.
		PostSiteData site = getArguments().getParcelable("sitedata");
		((TextView) contentView.findViewById(R.id.text_postsite_detial_line01)).setText(site.siteName);
		((TextView) contentView.findViewById(R.id.text_postsite_detial_line02)).setText(site.siteAddress);
		((TextView) contentView.findViewById(R.id.text_postsite_detial_line03)).setText(site.sitePhone);
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here rather than in onCreate because rootManager is only built in onCreateView.
		rootManager.setTitleStr("网点详情");
		rootManager.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}
}
