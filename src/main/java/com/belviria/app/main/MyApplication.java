/*
 * Application object that keeps itself in a static field, sets up the image loader and the push
 * agent at start, and owns one Bluetooth printer service. The service reports its state through
 * the handler made in onCreate. On a connected message, any text queued with setPrintStr is sent
 * to the printer and then the queue is emptied; loss and failure only show a toast.
 */
package com.belviria.app.main;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.belviria.printer2.BlueToothService;
import com.belviria.zsy.R;
import com.umeng.message.PushAgent;

import org.android.agoo.client.BaseRegistrar;

public class MyApplication extends Application {
    /**
     * Set in the constructor, so getApplication returns this object as soon as the process has
     * created it, before onCreate runs.
     */
    private static MyApplication myself;    //save only one

    public MyApplication() {
        super();
        myself = this;
    }

    public static MyApplication getApplication() {
        return myself;
    }

    /********友盟推送的信息************/
    private PushAgent mPushAgent;

    public PushAgent getmPushAgent() {
        return mPushAgent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(myself);
        /**友盟自带*****/
        mPushAgent = PushAgent.getInstance(myself);
        // The stored preference decides at every start whether push is switched on or off.
        if (Setting.getPreferences().getPushAgent()) {
            mPushAgent.enable();
        } else {
            mPushAgent.disable();
        }
        BaseRegistrar.getRegistrationId(myself);
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The outer switch acts on MESSAGE_STATE_CHANGE only, and this inner one
                    // branches on the state carried in arg1.
                    case BlueToothService.MESSAGE_STATE_CHANGE: // 蓝牙状态变化
                        switch (msg.arg1) {
                            case BlueToothService.CONNECTED: // 已连接
                                Toast.makeText(
                                        myself,
                                        myself.getResources().getString(R.string.str_connect),
                                        2000
                                ).show();
                                Log.v("tag", (String) msg.obj);
                                // Printing needs both a service and queued text. A fixed
                                // three-byte command is written first, then the characters.
                                if (mBTService != null) {
                                    if (!printStr.equals("")) {
                                        // 蓝牙连接成功
                                        byte[] cmd = new byte[3];
                                        cmd[0] = 0x1b;
                                        cmd[1] = 0x38;
                                        cmd[2] = 0x02;
                                        mBTService.write(cmd);
                                        mBTService.PrintCharacters(printStr);
                                        Log.v("tag", "开始打印");
                                    }
                                }
                                // Cleared on every connected message, whether or not anything was
                                // printed, so queued text is printed at most once.
                                printStr = "";
                                break;
                            case BlueToothService.LOST: // 连接丢失
                                Toast.makeText(
                                        myself,
                                        myself.getResources().getString(R.string.str_lose),
                                        2000
                                ).show();
                                break;
                            case BlueToothService.FAILED: // 连接失败
                                Toast.makeText(
                                        myself,
                                        myself.getResources().getString(R.string.str_faileconnect),
                                        2000
                                ).show();
                                break;
                        }
                        break;
                }
            }
        };
        // Built after the handler exists because the service is given that handler for its
        // reports. The field's null initializer runs earlier, during construction, so this
        // assignment stands.
        mBTService = new BlueToothService(myself, mhandler);
    }

    public BlueToothService getBlueToothService() {
        return mBTService;
    }

    private BlueToothService mBTService = null;

    public Handler mhandler;

    public String printStr = "";

    public String getPrintStr() {
        return printStr;
    }

    /**
     * Text set here is printed on the next connected message, not immediately.
     */
    public void setPrintStr(String printStr) {
        this.printStr = printStr;
    }

    /**
     * 初始化ImageLoader
     * 图像装载类的使用
     */
    public static void initImageLoader(Context context) {
        // Must run before any ImageLoader use, which is why onCreate calls it first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        // Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 is 52,428,800 bytes of disk cache, with files named by the MD5 of their
        // key.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO starts the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
