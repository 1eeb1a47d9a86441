/*
 * A one-screen file browser over the external storage folder. show rebuilds two parallel lists,
 * files for click handling and items for the SimpleAdapter rows, so a row's position maps to the
 * File it shows. current tracks the folder on screen so back can climb one level. Back from the
 * top folder closes the screen.
 */
package com.belviria.app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.belviria.zsy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a file under external storage. The chosen path goes out as the in-app (local) broadcast
 * "njupt.zhb.sendpath" with the extra "path", and the screen closes.
 */
public class FileExplorer extends Activity {

	/**
	 * Receivers must register for this exact action with LocalBroadcastManager to hear the chosen
	 * path.
	 */
	private static final String DYNAMICACTION = "njupt.zhb.sendpath";

	private File root;
	private File current;
	private final List<File> files = new ArrayList<File>();
	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	public static void showFileExplorer(Activity activity) {
		activity.startActivity(new Intent(activity, FileExplorer.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileexplorer);
		root = Environment.getExternalStorageDirectory();
		ListView list = (ListView) findViewById(R.id.itemlist);
		// Each item map's keys img, name and desc fill the row views with the matching ids.
		adapter = new SimpleAdapter(this, items, R.layout.fileitem,
				new String[] { "img", "name", "desc" }, new int[] { R.id.img, R.id.name, R.id.desc });
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The root and parent rows hold directories too, so tapping them just navigates.
				File file = files.get(position);
				if (file.isDirectory()) {
					show(file);
				} else {
					Intent intent = new Intent(DYNAMICACTION);
					intent.putExtra("path", file.getAbsolutePath());
					LocalBroadcastManager.getInstance(FileExplorer.this).sendBroadcast(intent);
					finish();
				}
			}
		});
		findViewById(R.id.explorer_page_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		show(root);
	}

	/**
	 * Below the top folder the list starts with the way back to it and the way up one folder,
	 * then the folders and files, each group by name.
	 */
	private void show(File dir) {
		current = dir;
		files.clear();
		items.clear();
		if (!dir.equals(root)) {
			add(root, R.drawable.file_root, "/", root.getAbsolutePath());
			add(dir.getParentFile(), R.drawable.file_paranet, "..", dir.getParent());
		}
		// listFiles gives null when the folder cannot be read, which leaves only the two
		// navigation rows, or an empty list at the top.
		File[] children = dir.listFiles();
		if (children != null) {
			// Files compare by path, which within one folder orders them by name; the two passes
			// then put all folders before all files.
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					add(child, R.drawable.directory, child.getName(), child.getAbsolutePath());
				}
			}
			for (File child : children) {
				if (child.isFile()) {
					// Files show their byte count, e.g. 2048B, while folders show their full path.
					add(child, R.drawable.file_doc, child.getName(), child.length() + "B");
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void add(File file, int icon, String name, String desc) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("img", icon);
		item.put("name", name);
		item.put("desc", desc);
		items.add(item);
		files.add(file);
	}

	@Override
	public void onBackPressed() {
		// Back from the top folder leaves the screen; anywhere else it shows the parent, so /x/y
		// goes to /x.
		if (current.equals(root)) {
			super.onBackPressed();
		} else {
			show(current.getParentFile());
		}
	}
}
