/*
 * Hosts a single page fragment chosen by the action of the intent that started it. Callers use the
 * static show methods, each of which builds an intent for this activity with one of the private
 * action strings and any extras. onCreate matches that action, builds the fragment, adds it to the
 * window's content frame and keeps it in a field. Activity results are then forwarded to that
 * fragment. Back presses check flags in Setting's preferences to block leaving, to finish with a
 * refresh mark, or to go back normally.
 */
package com.belviria.app.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.belviria.app.main.data.PostSiteData;
import com.belviria.app.main.fragment.MOdifyFragment;
import com.belviria.app.main.fragment.MapListFragment;
import com.belviria.app.main.fragment.PostSiteDetialFragment;
import com.belviria.app.main.fragment.SetFragment;
import com.belviria.app.main.fragment.UserFragment;
import com.belviria.app.page.CommonWebviewPage;
import com.belviria.printer2.GloablPrintFragment;
import com.belviria.printer2.MatchedPrintFragment;

/**
 * Class CommActivity
 * <p>
 * 通用的Fragment容器，根据action显示对应的页面
 */
public class CommActivity extends FragmentActivity {

    /**
     * Prefix for every action string below; each action is this value plus a short suffix.
     */
    public static final String TAG = "com.posthall.main.common.CommFragmentActivity";

    /**
     * These are private, so only this class's code refers to them, and the launchers below are
     * where they are put on intents.
     */
    private static final String Action_printer = TAG + "printer";
    private static final String Action_gloablprinter = TAG + "gloablprinter";
    /**
     * onCreate compares actions with TextUtils.equals, a whole-string match, so this action
     * (suffix "map") never matches an intent carrying Action_mapsite (suffix "mapsite"), even
     * though one string is a prefix of the other.
     */
    private static final String Action_map = TAG + "map";
    private static final String Action_mapsite = TAG + "mapsite";
    private static final String Action_set = TAG + "set";
    private static final String Action_user = TAG + "user";
    private static final String Action_commonwebview = TAG + "commonwebview";
    private static final String Action_modify = TAG + "modify";

    //当前的fragment
    private Fragment fragment;

    /**
     * 显示打印页面
     *
     * @param context
     * @param isModify
     */
    public static void showPrinter(Context context, String isModify) {
        // FLAG_ACTIVITY_NEW_TASK lets these launchers be called with a non-Activity context such
        // as the application, which Android requires for startActivity outside an activity. The
        // same pattern repeats in each launcher.
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_printer);
        intent.putExtra("printer", isModify);
        context.startActivity(intent);
    }

    /**
     * 显示站点详情
     *
     * @param context
     * @param site
     */
    public static void showMapDetial(Context context, PostSiteData site) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_mapsite);
        // The site travels as a Parcelable extra and is read back under the same "sitedata" key in
        // onCreate.
        intent.putExtra("sitedata", site);
        context.startActivity(intent);
    }

    /**
     * 显示全局打印页面
     *
     * @param context
     */
    public static void showGloablePrinter(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_gloablprinter);
        context.startActivity(intent);
    }

    /**
     * 显示设置页面
     *
     * @param context
     */
    public static void showSet(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_set);
        context.startActivity(intent);
    }

    /**
     * 查看地图
     *
     * @param context
     */
    public static void showMap(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_map);
        context.startActivity(intent);
    }

    /**
     * 查看个人详细信息
     *
     * @param context
     */
    public static void showUser(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_user);
        context.startActivity(intent);
    }

    /**
     * 显示Webview
     *
     * @param context
     * @param title
     * @param url
     */
    public static void showCommonWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // onCreate reads both extras back by these same keys and passes them to CommonWebviewPage
        // as title, then url.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setAction(Action_commonwebview);
        context.startActivity(intent);
    }

    /**
     * 证书管理
     *
     * @param context
     */
    public static void showModify(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Action_modify);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on every creation, before the action is examined, whichever page is opened.
        Setting.getPreferences().setModifyDetialPage(0);
        // The transaction is begun before the fragment is known and is only committed after the
        // branch below picks one.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        // Stays null if the intent is null or carries none of the eight actions.
        fragment = null;
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), Action_printer)) {
                // 显示打印界面
                fragment = MatchedPrintFragment.newInstance();

            } else if (TextUtils.equals(intent.getAction(), Action_set)) {
                // 设置页面
                fragment = SetFragment.newInstance();

            } else if (TextUtils.equals(intent.getAction(), Action_gloablprinter)) {
                // 显示打印界面
                fragment = GloablPrintFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), Action_map)) {
                // 地图页面：网点列表
                fragment = MapListFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), Action_mapsite)) {
                // 站点详情的数据
                PostSiteData site = intent.getParcelableExtra("sitedata");
                // site is null if the extra is missing, and it is passed on unchanged either way.
                fragment = PostSiteDetialFragment.newInstance(site);
            } else if (TextUtils.equals(intent.getAction(), Action_user)) {
                // 显示个人详细的信息
                fragment = UserFragment.newInstance();
            } else if (TextUtils.equals(intent.getAction(), Action_commonwebview)) {
                String url = intent.getStringExtra("url");
                String title = intent.getStringExtra("title");
                fragment = CommonWebviewPage.newInstance(title, url);
            } else if (TextUtils.equals(intent.getAction(), Action_modify)) {
                // 证书管理
                fragment = MOdifyFragment.newInstance();
            }
        }
        // android.R.id.content is the window's own content frame, so this activity sets no layout
        // of its own. commit schedules the add rather than running it at once.
        fragmentTransaction.add(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on to the page fragment chosen in onCreate, whatever the request
        // code.
        fragment.onActivityResult(requestCode, resultCode, data);
        Log.v("Comm", "蓝牙已打开");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // A value of 1 makes back show a prompt whose only button does nothing, so the activity
        // stays open until that preference changes.
        if (Setting.getPreferences().getDefaultWhenHasOrther() == 1) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("请选择默认证书")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            /******修改详情页面后,返回时标记列表需要刷新************/
            if (Setting.getPreferences().getModifyDetialPage2() == 1) {
                // The flag is cleared so the next back press goes the normal way unless the flag
                // is raised again. finish then closes the activity directly instead of going
                // through the default back handling.
                Setting.getPreferences().setModifyDetialPage2(0);
                Setting.getPreferences().setModifyPage(1);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
