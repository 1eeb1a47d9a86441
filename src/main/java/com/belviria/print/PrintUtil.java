/*
 * Turns one pipe-delimited shipping record into a CPCL label and sends it to a Bluetooth printer.
 * printString checks the record and the Bluetooth state, connects the shared iPrinter to the saved
 * default printer, and then calls StartPrint. StartPrint runs the job on a new thread, where
 * SendXBPrintData lays out the page and iPrinter prints and disconnects. Status codes posted to
 * printHandler come back as toasts on the thread that built this object. Each job reconnects,
 * because the print thread disconnects after every print.
 */
package com.belviria.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belviria.app.main.CommActivity;
import com.belviria.app.main.MyApplication;
import com.belviria.app.main.Setting;
import com.belviria.printer2.BlueToothService;

import java.io.IOException;
import java.io.InputStream;

import printpp.printpp_yt.PrintPP_CPCL;

public class PrintUtil {
    private final String tag = "";
    /**
     * Message codes that printHandler turns into toasts; the shown code posts only Msg_Print and
     * Msg_PrintFinished.
     */
    private static final int Msg_Connect = 10;
    private static final int Msg_Connected = 11;
    private static final int Msg_Print = 12;
    private static final int Msg_PrintFinished = 13;
    private static final int Msg_Disconnect = 14;

    private BlueToothService mBTService = null;
    private Context mContext;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs PrintUtil, so the
     * print thread can post status codes here and the toasts appear on that thread.
     */
    Handler printHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Msg_Connect:
                    Toast.makeText(mContext, "正在连接打印机...", Toast.LENGTH_SHORT).show();
                    break;
                case Msg_Connected:
                    Toast.makeText(mContext, "打印机已经连接", Toast.LENGTH_SHORT).show();
                    break;
                case Msg_Disconnect:
                    Toast.makeText(mContext, "打印机已断开", Toast.LENGTH_SHORT).show();
                    break;
                case Msg_Print:
                    Toast.makeText(mContext, "正在打印...", Toast.LENGTH_SHORT).show();
                    break;
                case Msg_PrintFinished:
                    Toast.makeText(mContext, "打印已完成", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * One printer instance serves this object for connect, layout, print and disconnect, so those
     * calls act on the same connection and page.
     */
    PrintPP_CPCL iPrinter = new PrintPP_CPCL();
    private boolean isDebug = true;

    /**
     * The application context must be a MyApplication, or the cast throws ClassCastException; the
     * Bluetooth service is fetched from it once and kept for every later printString call.
     */
    public PrintUtil(Context context) {
        this.mContext = context;
        mBTService = ((MyApplication)context.getApplicationContext()).getBlueToothService();
    }

    /**
     * Expects at least 18 fields in fixed order: mail number, receiver name, phone, province, area
     * and city, receiver address, sender name, phone and full address, weight, goods, user name,
     * packing cost, postage, date, mail type and print type.
     */
    void SendXBPrintData(String printString, boolean blcopy) {
        String mailNo, receiveName, receivePhone, receiveProv, receiveArea, receiveCity, receiveAddress, sendName, sendPhone, sendAddressFull, sendWeight, receiveGoods, userName, packCost, postCost,addDate, mailType;
        String printType;//0 标签 1 三联
        int nLeft = 0;
        int nTop = 0;
        int nWidth = 0;
        int nHeight = 0;

        // A limit of -1 keeps trailing empty fields, so "a|b|" yields three fields; fewer than 18
        // fields would throw ArrayIndexOutOfBoundsException, which is why printString counts them
        // first.
        String[] fields = printString.split("\\|", -1);
        mailNo = fields[0];
        receiveName = fields[1];
        receivePhone = fields[2];
        receiveProv = fields[3];
        receiveArea = fields[4];
        receiveCity = fields[5];
        receiveAddress = fields[6];
        sendName = fields[7];
        sendPhone = fields[8];
        sendAddressFull = fields[9];
        // The weight gets a gram suffix here, so "500" becomes "500克" in both weight lines below.
        sendWeight = fields[10]+"克";
        receiveGoods = fields[11];
        userName = fields[12];
        packCost = fields[13];
        postCost = fields[14];
        addDate = fields[15];
        mailType = fields[16];
        printType = fields[17];

        // Print type "1" makes the page 1800 tall so the extra section drawn from y 1420 fits,
        // ending at 1745 + 24 = 1769; any other value gives 1400, and that section is not drawn.
        if("1".equals(printType)){
            iPrinter.pageSetup(568, 1800);
        }else{
            iPrinter.pageSetup(568, 1400);
        }

        // The asset image is drawn at its own pixel size at (2, 10); if the asset can't be opened,
        // the label is printed without it.
        try {
            InputStream bmpis = mContext.getAssets().open("post.png");
            Bitmap bmp = BitmapFactory.decodeStream(bmpis);
            bmpis.close();
            nLeft = 2;
            nTop = 10;
            nWidth = bmp.getWidth();
            nHeight = bmp.getHeight();
            iPrinter.drawGraphic(nLeft, nTop, nWidth, nHeight, bmp);
        } catch (IOException e) {
            // 图片缺失时不打印该图片
        }

        // Only mail type "1" adds the second image at (2, 70), just below the first.
        if("1".equals(mailType)){
            try {
                InputStream bmpis = mContext.getAssets().open("ems.png");
                Bitmap bmp = BitmapFactory.decodeStream(bmpis);
                bmpis.close();
                nLeft = 2;
                nTop = 70;
                nWidth = bmp.getWidth();
                nHeight = bmp.getHeight();
                iPrinter.drawGraphic(nLeft, nTop, nWidth, nHeight, bmp);
            } catch (IOException e) {
                // 图片缺失时不打印该图片
            }
        }
        // 打印条码
        nLeft = 187;
        // The barcode spans y 5 to 155, so the mail number text at y 160 sits just under it.
        nTop = 5;
        nHeight = 150;
        iPrinter.drawBarCode(nLeft, nTop, mailNo, 1, 0, 3, nHeight);
        iPrinter.drawText(262, 160, mailNo,3,0,0,false,false);
        // 打印省市区
        iPrinter.drawText(14, 200, 528, 70, receiveProv+" "+receiveArea+" "+receiveCity, 3, 0, 1, false, false);
        // 打印收件人
        iPrinter.drawText(14, 270, 32, 96, "收件人", 3, 0, 1, false, false);
        // 收件人 电话
        iPrinter.drawText(58, 270, 460, 24, receiveName+"  "+receivePhone, 3, 0, 1, false, false);
        // 收件人地址
        iPrinter.drawText(58, 310, 460, 96, "地址:" + receiveProv + receiveArea + receiveCity + receiveAddress, 3, 0, 1, false, false);
        // 打印寄件人
        iPrinter.drawText(14, 410, 32, 96, "寄件人", 3, 0, 1, false, false);
        // 寄件人 电话
        iPrinter.drawText(58, 410, 460, 24, sendName+"  "+sendPhone, 3, 0, 1, false, false);
        // 寄件人地址
        iPrinter.drawText(58, 450, 460, 96, "地址:" + sendAddressFull, 3, 0, 1, false, false);

        // 打印签收人
        iPrinter.drawText(14, 560, 200, 24, "签收人:", 3, 0, 1, false, false);
        // 打印签收时间
        iPrinter.drawText(14, 600, 200, 24, "签收时间:", 3, 0, 1, false, false);

        // 邮件号
        iPrinter.drawText(14, 680, 500, 50, "邮件号："+mailNo, 2, 0, 0, false, false);
        // 打印收件人
        iPrinter.drawText(14, 720, 32, 96, "收件人", 2, 0, 1, false, false);
        // 收件人 电话
        iPrinter.drawText(58, 720, 460, 24, "姓名:" + receiveName + " " + "电话:" + receivePhone, 2, 0, 0, false, false);
        // 收件人地址
        iPrinter.drawText(58, 750, 460, 72, "地址:" + receiveProv + receiveArea + receiveCity + receiveAddress, 2, 0, 0, false, false);
        // 打印寄件人
        iPrinter.drawText(14, 820, 32, 96, "寄件人", 2, 0, 1, false, false);
        // 寄件人 电话
        iPrinter.drawText(58, 820, 460, 24, "姓名:" + sendName + " " + "电话:" + sendPhone, 2, 0, 0, false, false);
        // 寄件人地址
        iPrinter.drawText(58, 850, 460, 72, "地址:" + sendAddressFull, 2, 0, 0, false, false);
        // This weight line reuses the suffixed weight, for example "重量:500克  goods  name:已验视".
        iPrinter.drawText(14, 920, 600, 24, "重量:"+sendWeight+"  "+receiveGoods + "  " + userName+":已验视", 2, 0, 0, false, false);
        // 打印运单条形码
        iPrinter.drawBarCode(2, 990, mailNo, 1, 0, 3, 100);
        // 打印二维码图片
        try {
            // The QR image sits at (452, 990), level with the barcode drawn at (2, 990) and to its
            // right.
            InputStream bmpis = mContext.getAssets().open("qrcode.png");
            Bitmap bmp = BitmapFactory.decodeStream(bmpis);
            bmpis.close();
            nLeft = 452;
            nTop = 990;
            nWidth = bmp.getWidth();
            nHeight = bmp.getHeight();
            iPrinter.drawGraphic(nLeft, nTop, nWidth, nHeight, bmp);
        } catch (IOException e) {
            // 图片缺失时不打印该图片
        }
        // 运单号：
        iPrinter.drawText(122, 1100, 250, 32, mailNo, 3, 0, 0, false, false);
        // This fixed label shares the y 1100 row with the mail number at x 122.
        iPrinter.drawText(472, 1100, 250, 32, "掌上邮", 2, 0, 0, false, false);

        // 打印收件人
        iPrinter.drawText(14, 1150, 32, 96, "收件人", 2, 0, 1, false, false);
        // 收件人 电话
        iPrinter.drawText(58, 1150, 460, 24, "姓名:" + receiveName + " " + "电话:" + receivePhone, 2, 0, 0, false, false);
        // 收件人地址
        iPrinter.drawText(58, 1180, 460, 72, "地址:" + receiveProv + receiveArea + receiveCity + receiveAddress, 2, 0, 0, false, false);
        // 打印寄件人
        iPrinter.drawText(14, 1250, 32, 96, "寄件人", 2, 0, 1, false, false);
        // 寄件人 电话
        iPrinter.drawText(58, 1250, 460, 24, "姓名:" + sendName + " " + "电话:" + sendPhone, 2, 0, 0, false, false);
        // 寄件人地址
        iPrinter.drawText(58, 1280, 460, 72, "地址:" + sendAddressFull + "", 2, 0, 0, false, false);

        // The user name closes the section that every print type gets, before the optional one
        // below.
        iPrinter.drawText(14, 1360, 300, 24, userName, 2, 0, 0, false, false);

        // This section is drawn only for print type "1", the taller 1800 page set above; it
        // repeats the parties and adds the date, packing cost and postage.
        if("1".equals(printType)) {
            // 打印条形码
            iPrinter.drawBarCode(2, 1420, mailNo, 1, 0, 3, 100);
            iPrinter.drawText(122, 1530, 300, 32, mailNo, 3, 0, 0, false, false);
            iPrinter.drawText(14, 1560, 500, 24, addDate, 3, 0, 0, false, false);
            // 打印收件人
            iPrinter.drawText(14, 1590, 32, 96, "收件人", 2, 0, 1, false, false);
            // 收件人 电话
            iPrinter.drawText(58, 1590, 460, 24, "姓名:" + receiveName + " " + "电话:" + receivePhone, 2, 0, 0, false, false);
            // 收件人地址
            iPrinter.drawText(58, 1620, 460, 72, "地址:" + receiveProv + receiveArea + receiveCity + receiveAddress, 2, 0, 0, false, false);
            // 打印寄件人
            iPrinter.drawText(14, 1670, 32, 96, "寄件人", 2, 0, 1, false, false);
            // 寄件人 电话
            iPrinter.drawText(58, 1670, 460, 24, "姓名:" + sendName + " " + "电话:" + sendPhone, 2, 0, 0, false, false);
            // 寄件人地址
            iPrinter.drawText(58, 1700, 460, 72, "地址:" + sendAddressFull + "", 2, 0, 0, false, false);
            // 重量及费用
            iPrinter.drawText(14, 1745, 500, 24, "重量:"+sendWeight + " 包装费:" + packCost + "元 邮费:" + postCost+"元", 2, 0, 0, false, false);
        }

    }

    /**
     * Returns -1 if the printer is not connected, or 0 once the thread has started; a 0 only means
     * the job was queued, not that it printed.
     */
    int StartPrint(final String printString) {
        if (iPrinter.isConnected() == false) {
            return -1;
        } else {// 开始打印
            // Layout must come before print, since SendXBPrintData fills the page that print
            // sends; disconnect comes after, so the next printString has to connect again.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    printHandler.sendEmptyMessage(Msg_Print);
                    SendXBPrintData(printString, false);
                    iPrinter.print(0, 1);
                    iPrinter.disconnect();
                    printHandler.sendEmptyMessage(Msg_PrintFinished);
                }
            });
            thread.start();
            return 0;
        }
    }


    /**
     * Shows an error toast and stops on a null or empty record, or on one with fewer than 18
     * fields, before it touches Bluetooth.
     */
    public void printString(String printString) {
        if(printString==null||"".equals(printString)){
            Toast.makeText(mContext, "打印异常!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same split with limit -1 as SendXBPrintData, so this count matches the fields
        // that method will index.
        String[] fields = printString.split("\\|", -1);
        // SendXBPrintData 需要18个字段
        if(fields.length<18){
            Toast.makeText(mContext, "打印异常!", Toast.LENGTH_SHORT).show();
            return;
        }
        // If the Bluetooth service is closed, this only opens it and returns without printing, so
        // the caller must call printString again to print.
        if(!mBTService.IsOpen()){
            mBTService.OpenDevice("", mContext);
        } else {
            // An empty saved printer address means no default is set: the user is told, and the
            // global printer chooser is shown instead of printing.
            if (!Setting.getPreferences().getDefaultPrinterMac().equals("")) {
                try {
                    // While the service is still connecting, the job is dropped with a wait
                    // message rather than queued.
                    if (mBTService.getState() == BlueToothService.STATE_CONNECTING) {
                        Toast.makeText(mContext, "正在连接打印机请稍后", Toast.LENGTH_LONG).show();
                    } else {
                        if(isDebug){
                            Log.v("默认打印机mac地址:device.getAddress()", Setting.getPreferences().getDefaultPrinterMac());
                        }
                        // Connects by model string and saved address; StartPrint runs only if the
                        // connection reports success, and a failed connection ends with no toast.
                        iPrinter.connect("QR380A",Setting.getPreferences().getDefaultPrinterMac() );
                        iPrinter.isConnected();
                        if (iPrinter.isConnected()) {
                            StartPrint(printString);
                        }
                    }
                } catch (Exception e) {
                    // Only exceptions thrown on this thread land here, such as from connect; the
                    // layout and print run later on StartPrint's own thread.
                    Toast.makeText(mContext, "打印异常，请检查打印设备", Toast.LENGTH_LONG).show();
                }

            } else {
                // Reached when the Bluetooth service is open but no default printer address has
                // been saved.
                Toast.makeText(mContext, "当前无默认打印机", Toast.LENGTH_LONG).show();
                CommActivity.showGloablePrinter(mContext);
            }
        }
    }

}
