package com.belviria.app.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belviria.zsy.R;

/**
 * The three tabs at the bottom of MainActivity. A selected tab is marked selected and its index
 * is reported to the observer.
 */
public class TabFragment extends Fragment {

	public interface observerInterface {
		void onChangeTab(int index);
	}

	private observerInterface observer;
	private View[] tabs = new View[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tablayout, container, false);
		tabs[0] = view.findViewById(R.id.layout_tab01);
		tabs[1] = view.findViewById(R.id.layout_tab02);
		tabs[2] = view.findViewById(R.id.layout_tab03);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		return view;
	}

	/**
	 * Keeps the observer and selects tab index.
	 */
	public void setTabObserverInterface(observerInterface observer, int index) {
		this.observer = observer;
		selectTab(index);
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		if (observer != null) {
			observer.onChangeTab(index);
		}
	}
}
