/*
 * Adapts three parallel lists into list rows, each showing a name, a date and a marker whose text
 * depends on the integer at the same position. getCount follows the name list, so the date and
 * marker lists must be at least as long or getView throws IndexOutOfBoundsException. Rows are
 * recycled through a Holder stored as the view tag, so the findViewById lookups run only when a
 * row is first inflated.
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

public class CommonListAdapter extends BaseAdapter {

	private List<String> mPfxName;
	private List<String> mPfxDate;
	private List<Integer> mIsDefault;
	private Context mContext;

	/**
	 * The lists are stored by reference, not copied, so later changes to them appear once the
	 * adapter is told its data changed.
	 */
	public CommonListAdapter(Context context, List<String> pfxname, List<String> pfxdate, List<Integer> isdefault) {
		mPfxName = pfxname;
		mPfxDate = pfxdate;
		mContext = context;
		mIsDefault = isdefault;
	}

	@Override
	public int getCount() {
		return mPfxName.size();
	}

	@Override
	public Object getItem(int position) {
		return mPfxName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false lets the parent supply layout params while the list view itself adds
			// the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pfxlistview, parent, false);
			Holder holder = new Holder();
			holder.pfxName = (TextView) convertView.findViewById(R.id.text_pfxname);
			holder.pfxDate = (TextView) convertView.findViewById(R.id.text_pfxdate);
			holder.isDefult = (TextView) convertView.findViewById(R.id.text_isdefault);
			convertView.setTag(holder);
		}

		Holder holder = (Holder) convertView.getTag();
		holder.pfxName.setText(mPfxName.get(position));
		holder.pfxDate.setText(mPfxDate.get(position));
		// 1 shows the marker as "默认", 2 shows it as "已绑定", and any other value hides it. A
		// recycled row may have shown the other text. A null entry throws on unboxing.
		if(mIsDefault.get(position).intValue() == 1){
			holder.isDefult.setVisibility(View.VISIBLE);
			holder.isDefult.setText("默认");
		}else if(mIsDefault.get(position).intValue() == 2){
			holder.isDefult.setVisibility(View.VISIBLE);
			holder.isDefult.setText("已绑定");
		}else{
			holder.isDefult.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class Holder {
		public TextView pfxName;
		public TextView pfxDate;
		public TextView isDefult;
	}
}
