/*
 * Builds the post-site list screen in stages. onCreateView wraps the inflated layout in the shared
 * title frame. onActivityCreated wires the list and starts the hidden page load. The page later
 * calls back through the JavaScript bridge so dealWithData can fill the three lists the adapter
 * reads. Those lists stay index-aligned, so a tapped row's position picks the matching
 * PostSiteData.
 */
package com.belviria.app.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.app.main.common.MapListAdapter;
import com.belviria.app.main.data.CommonData;
import com.belviria.app.main.data.PostSiteData;
import com.belviria.app.webview.AppWebViewClientEx5;
import com.belviria.zsy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The post sites from the app's server as a list of names and addresses; a tap opens a site's
 * detail. The list is fetched by a hidden WebView whose page body comes back through showSource.
 */
public class MapListFragment extends Fragment {
	private FragmentActivity activity;
	private RootViewManager rootManager;
	private View contentView;
	private WebView hideWebview;
	private MapListAdapter adapter;
	/**
	 * These three lists are appended together in dealWithData, so index i in each refers to the
	 * same site. The adapter reads the name and address lists, and a click reads sites at the same
	 * position.
	 */
	private final List<PostSiteData> sites = new ArrayList<PostSiteData>();
	private final List<String> siteNames = new ArrayList<String>();
	private final List<String> siteAddresses = new ArrayList<String>();

	public static MapListFragment newInstance() {
		return new MapListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Caches the host activity, which is used later for the adapter, the toasts and back
		// navigation.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The manager's root view is returned instead of contentView, so the title bar surrounds
		// the list.
		rootManager = RootViewManager.getRootViewManager(activity, inflater, container);
		contentView = inflater.inflate(R.layout.ph10_maplist, container, false);
		rootManager.setContentView(contentView);
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootManager.setTitleStr("邮政网点");
		rootManager.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		ListView listView = (ListView) contentView.findViewById(R.id.maplistview);
		adapter = new MapListAdapter(activity, siteNames, siteAddresses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommActivity.showMapDetial(activity, sites.get(position));
			}
		});

		hideWebview = (WebView) contentView.findViewById(R.id.maplisthidewebview);
		hideWebview.getSettings().setJavaScriptEnabled(true);
		// No cache, so each time the screen is built the list is fetched again from the server.
		hideWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		hideWebview.setWebViewClient(new AppWebViewClientEx5(new Handler()));
		// Registered under the name android before loadUrl, so script on the page can call
		// android.showSource with the response body.
		hideWebview.addJavascriptInterface(new JsInteration(), "android");
		hideWebview.loadUrl(Setting.getAppUrl(getString(R.string.url_map)));
	}

	private void dealWithData(String result) {
		try {
			CommonData commonData = CommonData.parser(new JSONObject(result));
			// A false status shows the server's own message and adds no rows.
			if (!commonData.status) {
				Toast.makeText(activity, commonData.message, Toast.LENGTH_SHORT).show();
				return;
			}
			// commonData.data holds a JSON array as text. Each element that PostSiteData.parser
			// accepts adds one entry to all three lists, and a null result is skipped, so the
			// lists stay aligned; e.g. five elements with one unparsable give four rows.
			JSONArray array = new JSONArray(commonData.data);
			for (int i = 0; i < array.length(); i++) {
				PostSiteData site = PostSiteData.parser(array.getJSONObject(i));
				if (site != null) {
					sites.add(site);
					siteNames.add(site.siteName);
					siteAddresses.add(site.siteAddress);
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Toast.makeText(activity, "网点数据异常！", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Receives the page source from JavaScript in the hidden WebView, off the UI thread.
	 */
	public class JsInteration {
		@JavascriptInterface
		public void showSource(final String result) {
			// Posting to the view's queue runs dealWithData on the UI thread, where the lists and
			// the adapter are used.
			hideWebview.post(new Runnable() {
				@Override
				public void run() {
					dealWithData(result);
				}
			});
		}
	}
}
