/*
 * Main tabbed screen with three pages, home, recharge and me, switched by a TabFragment found in
 * the layout. The tab fragment's callback calls getFrament, which creates each page on first use,
 * adds or shows it and hides the others, and records the selected index. Back is handled per tab.
 * The two web tabs step back through their own history until they reach their start URL, kept in
 * urlList. From there, exit needs a second press within two seconds.
 */
package com.belviria.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.belviria.app.page.HomePage;
import com.belviria.app.page.MePage;
import com.belviria.app.page.RechargePage;
import com.belviria.zsy.R;

import java.util.ArrayList;

import org.android.agoo.client.BaseRegistrar;

/**
 * 主界面，包含首页、充值和我的三个标签页
 */
public class MainActivity extends FragmentActivity {
    /**
     * Tab index 0 maps to homeFragment, 1 to rechargeFragment and 2 to meFragment.
     */
    private HomePage homeFragment;
    private RechargePage rechargeFragment;
    private MePage meFragment;
    private TabFragment tab;

    /**
     * The tab handed to the tab fragment at setup. currentIndex instead tracks the tab last chosen
     * and drives onBackPressed.
     */
    private int index = 0;//初始选择主页
    private int currentIndex;

    /**
     * Start URLs for tabs 0 and 1, in that order; onBackPressed compares a page's current URL
     * against them.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    public static void show(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK drops any activities already in the task, leaving this
        // screen as its only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // After starting, the context is cast to Activity for the fade transition, so callers must
        // pass an Activity or a ClassCastException follows.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the push registration id from the push library and logs it only when one is
        // returned.
        String device_token = BaseRegistrar.getRegistrationId(this.getApplicationContext());
        if (device_token != null) {
            Log.v("========umengdevice=========", device_token);
        }
        setContentView(R.layout.activity_main);
        urlList.add(Setting.getAppUrl(getString(R.string.url_home)));
        urlList.add(Setting.getAppUrl(getString(R.string.url_hfdj)));
        tab = (TabFragment) getSupportFragmentManager().findFragmentById(
                R.id.gq10_tabs_fragment);


        // The second argument is the initial tab, 0. Each tab change swaps the visible page and
        // updates currentIndex for the back key.
        tab.setTabObserverInterface(new TabFragment.observerInterface() {
            @Override
            public void onChangeTab(int index) {
                getFrament(index);
                currentIndex = index;
            }
        }, index);
    }


    /**
     * The tag "index=N" doubles as the log text and the fragment tag, so a page is added the first
     * time and only shown after that. Example: the first switch from 0 to 1 creates RechargePage,
     * adds it under "index=1" and hides the home page, while meFragment is still null and is
     * skipped. Re-selecting a web tab calls reloadUrl on it; the me page is never reloaded.
     */
    private void getFrament(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragCurrent, frag01, frag02;
        String text = "";
        switch (index) {
            case 0:
                text = "index=0";
                if (homeFragment == null) {
                    homeFragment = new HomePage();
                } else {
                    homeFragment.reloadUrl();
                }

                fragCurrent = homeFragment;
                frag01 = rechargeFragment;
                frag02 = meFragment;
                break;
            case 1:
                text = "index=1";
                if (rechargeFragment == null) {
                    rechargeFragment = new RechargePage();
                } else {
                    rechargeFragment.reloadUrl();
                }

                fragCurrent = rechargeFragment;
                frag01 = homeFragment;
                frag02 = meFragment;
                break;
            case 2:
                text = "index=2";
                if (meFragment == null) {
                    meFragment = new MePage();
                }

                fragCurrent = meFragment;
                frag01 = homeFragment;
                frag02 = rechargeFragment;
                break;
            default:
                // Any index outside 0 to 2 returns before committing, so the screen is left
                // unchanged.
                return;
        }
        Log.v("tag", text);
        if (fm.findFragmentByTag(text) == null) {
            ft.add(R.id.gq10_tab_fragment_container, fragCurrent, text);
        } else {
            ft.show(fragCurrent);
        }
        if (frag01 != null) {
            ft.hide(frag01);
        }
        if (frag02 != null) {
            ft.hide(frag02);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        Log.v("tag", "currentIndex" + currentIndex);
        // super.onBackPressed is never called, so back leaves this screen only through exit().
        switch (currentIndex) {
            case 0:
                if (homeFragment != null && urlList.get(0).equals(homeFragment.getCurrentUrl().trim())) {
                    exit();
                } else {
                    if (homeFragment != null && homeFragment.canGoBack()) {
                        homeFragment.goBack();
                    }
                }
                break;

            case 1:
                // Besides its start URL, tab 1 also exits from the bundled error page when
                // getNumLoad() returns 1.
                if (rechargeFragment != null && urlList.get(1).equals(rechargeFragment.getCurrentUrl().trim()) || (rechargeFragment != null && rechargeFragment.getNumLoad() == 1 && rechargeFragment.getCurrentUrl().trim().equals("file:///android_asset/error.html"))) {
                    exit();
                } else {
                    if (rechargeFragment != null && rechargeFragment.canGoBack()) {
                        rechargeFragment.goBack();
                    }
                }
                break;

            case 2:
                exit();
                break;

            default:
                break;
        }
    }

    /**
     * Static, so the armed state is shared across instances. The first press sets it and mHandler
     * clears it.
     */
    private static boolean isExit = false;

    /**
     * Two presses within about 2000 ms quit. A press at 0 ms arms the flag and shows a toast, and
     * a press at 1500 ms finishes and ends the process. A press at 2500 ms finds the flag already
     * cleared and just arms it again.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);

        }
    }

    /**
     * Created on the thread that builds the activity, so its delayed message runs there and only
     * resets the exit flag.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
