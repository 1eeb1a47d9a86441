/*
 * Adapts two parallel lists, site names and site addresses, into list rows of two text views.
 * getCount follows the name list, so the address list must be at least as long; getItem returns
 * the name at the position, and rows are recycled with a Holder kept as the view tag.
 */
package com.belviria.app.main.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belviria.zsy.R;

import java.util.List;

public class MapListAdapter extends BaseAdapter {

	private List<String> mSiteName;
	private List<String> mSiteAddress;
	private Context mContext;

	public MapListAdapter(Context context, List<String> sitename, List<String> siteaddress) {
		mSiteName = sitename;
		mSiteAddress = siteaddress;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mSiteName.size();
	}

	@Override
	public Object getItem(int position) {
		return mSiteName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_map, parent, false);
			Holder holder = new Holder();
			holder.siteName = (TextView) convertView.findViewById(R.id.text_site_name);
			holder.siteAddress = (TextView) convertView.findViewById(R.id.text_site_address);
			convertView.setTag(holder);
		}

		// Reached for new and recycled rows alike; both texts are rebound every time, so no stale
		// text from a recycled row remains.
		Holder holder = (Holder) convertView.getTag();
		holder.siteName.setText(mSiteName.get(position));
		holder.siteAddress.setText(mSiteAddress.get(position));

		return convertView;
	}

	class Holder {
		public TextView siteName;
		public TextView siteAddress;
	}
}
