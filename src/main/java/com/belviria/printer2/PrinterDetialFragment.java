/*
 * Shows one printer's name and MAC, both taken from the fragment arguments, and offers three
 * actions on them: make it the default, unbind it, or run a test print. The default is the MAC
 * stored in Setting preferences. Whenever this printer's MAC equals that value, the set-default
 * button is disabled and the test-print button is shown; otherwise the test-print button is
 * hidden. Unbinding removes the bond through the application's BlueToothService, writes the MAC
 * into the not-bonded preference, closes the activity and opens the printer list.
 */
package com.belviria.printer2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.RootViewManager;
import com.belviria.app.main.Setting;
import com.belviria.print.PrintUtil;
import com.belviria.tools.utils.diglog.LoadingDialog;
import com.belviria.zsy.R;

public class PrinterDetialFragment extends Fragment {
	
	private String printerName;
	private String printerMac;
	
	private FragmentActivity activity;
	private RootViewManager rootManager;
	private View contentView;
	
	private static String TAG = "com.belviria.printer.PrinterDetialFragment";
	private boolean isDebug = true;
	private LoadingDialog dialog;
	
	/**
	 * This is the only way shown here to build the fragment with the two argument keys that
	 * onCreate reads. A fragment built without arguments would fail there, because getArguments()
	 * would return null.
	 */
	public static PrinterDetialFragment newInstance(String printerName,String printerMac) {

		PrinterDetialFragment fragment = new PrinterDetialFragment();
		Bundle b = new Bundle();
		b.putString("printerName", printerName);
		b.putString("printerMac", printerMac);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		printerName = this.getArguments().getString("printerName");
		printerMac = this.getArguments().getString("printerMac");
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout goes inside the root manager's frame, which holds the title and back
		// button, and the root view is what gets returned. initView later looks up the widgets in
		// contentView, so it has to run after this method.
		rootManager = RootViewManager.getRootViewManager(activity,
				inflater, container);

		contentView = inflater.inflate(R.layout.printerdetial, container, false);

		rootManager.setContentView(contentView);
		return rootManager.getRootView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootManager.setTitleStr("设置");
		rootManager.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		initView();
		// The not-bonded marker is cleared each time this page is set up. The unbind action sets
		// it back to this printer's MAC just before leaving.
		Setting.getPreferences().setCurrentNotBondPrinter("");
	}

	private void initView(){
		
		TextView textPrinterName = (TextView)contentView.findViewById(R.id.text_printer_detial);      //打印机名
		final TextView textPrinterMac = (TextView)contentView.findViewById(R.id.text_printer_detial_line03);   //mac地址

		final TextView textUnbind = (TextView)contentView.findViewById(R.id.text_isdefault_detial_delete_printer);  //解绑打印机

		final TextView textSetDefault = (TextView)contentView.findViewById(R.id.text_isdefault_detial_setdefault_printer);    //设为默认打印机
		final TextView textTestPrint = (TextView)contentView.findViewById(R.id.text_isdefault_detial_setdefault_hehe);    //呵呵打印

		View.OnClickListener  mOnclickListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(view == textSetDefault){
					new AlertDialog.Builder(activity).setTitle("提示")
							.setMessage("是否设置为默认打印机")
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// After saving the MAC, the buttons are updated the same way
									// as the initial branch below, so the page matches the new
									// default without being rebuilt.
									Setting.getPreferences().setDefaultPrinterMac(printerMac);
									Toast.makeText(activity,"成功默认打印机设置", Toast.LENGTH_SHORT).show();
									textSetDefault.setEnabled(false);
									textSetDefault.setText("当前默认");
									textTestPrint.setVisibility(View.VISIBLE);
								}

							}).show();

				}else if(view == textUnbind){
					new AlertDialog.Builder(activity).setTitle("提示")
							.setMessage("是否解绑打印机")
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((MyApplication) activity.getApplication())
											.getBlueToothService().RemoveDevice(printerMac);
									// textPrinterMac holds printerMac, so the default is cleared
									// only when the unbound printer was the default. Otherwise the
									// default would point to a removed device.
									Toast.makeText(activity,"解绑打印机", Toast.LENGTH_SHORT).show();

									if (Setting.getPreferences().getDefaultPrinterMac().equals(textPrinterMac.getText().toString().trim())) {
										Setting.getPreferences().setDefaultPrinterMac("");
									}

									// This is written after the default check above, so the marker
									// is set whether or not the printer was the default.
									Setting.getPreferences().setCurrentNotBondPrinter(printerMac);
									// finish() only schedules the activity to close, so the
									// activity is still a usable context for the following call
									// that opens the printer list.
									activity.finish();
									CommActivity.showPrinter(activity, "打印");
								}
							}).show();
				}else if(view == textTestPrint){
					// The dialog can be dismissed neither by Back nor by touching outside it. It
					// blocks the screen for the three seconds before the sample print and is
					// dismissed only after printString returns.
					dialog = new LoadingDialog(activity,R.layout.view_tips_loading2, "请稍等...", R.style.SelectorDialog);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					// 延迟3000ms
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// A fixed sample record of the 18 fields that PrintUtil.SendXBPrintData reads, separated by '|'.
							new PrintUtil(activity).printString("9976104009511|王五|13800000000|吉林省|辽源市|龙山区|示例路1号|赵六|13900000000|陕西省西安市雁塔区示例路2号示例大厦|2000|苹果|快递员|0.0|0.0|2016-05-18 09:55:50|1|0");
							dialog.dismiss();
						}
					}, 3000);

				}
			}

		};
		
		// This sets the initial button state. When the MAC matches the stored default, setting it
		// again is disabled and only a default printer can be test-printed.
		if(printerMac.equals(Setting.getPreferences().getDefaultPrinterMac())){
			textSetDefault.setEnabled(false);
			textSetDefault.setText("当前默认");
			textTestPrint.setVisibility(View.VISIBLE);
		}else{
			textSetDefault.setEnabled(true);
			textTestPrint.setVisibility(View.GONE);
		}
		
		
		//初始化显示内容
		textPrinterName.setText(printerName);                                    //打印机名
		textPrinterMac.setText(printerMac);                                     //mac地址 
		
		textUnbind.setOnClickListener(mOnclickListener);                       
		textSetDefault.setOnClickListener(mOnclickListener);
		textTestPrint.setOnClickListener(mOnclickListener);

	}

	private void backToPrevious() {
		FragmentManager  manager  =getFragmentManager();
		FragmentTransaction  ft = manager.beginTransaction();
		ft.add(android.R.id.content, MatchedPrintFragment.newInstance());
		ft.addToBackStack("");
		ft.commit();
	}
	
}
