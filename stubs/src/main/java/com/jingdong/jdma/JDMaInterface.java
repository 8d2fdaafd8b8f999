// Stand-in for the JD analytics SDK (com.jingdong.jdma.JDMaInterface): no reporting server here,
// every call only logs what would have been reported.
package com.jingdong.jdma;

import android.content.Context;
import android.util.Log;

import com.jingdong.jdma.minterface.ClickInterfaceParam;
import com.jingdong.jdma.minterface.CustomInterfaceParam;
import com.jingdong.jdma.minterface.MaInitCommonInfo;
import com.jingdong.jdma.minterface.OrderInterfaceParam;
import com.jingdong.jdma.minterface.PvInterfaceParam;

public class JDMaInterface {
    private static final String TAG = "JDMa";

    private static boolean showLog;
    /** 本进程内发出的页面序号 */
    private static int seq;
    /** 本进程内 init 的次数 */
    private static int openCount;

    public static void init(Context context, MaInitCommonInfo info) {
        openCount++;
        Log.i(TAG, "init appv=" + info.appv + ", channel=" + info.channel);
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void sendPvData(Context context, MaInitCommonInfo info, PvInterfaceParam param) {
        seq++;
        log("pv page_name=" + param.page_name + ", sku=" + param.sku + ", pin=" + param.pin);
    }

    public static void sendClickData(Context context, MaInitCommonInfo info, ClickInterfaceParam param) {
        log("click event_id=" + param.event_id + ", sku=" + param.sku + ", pin=" + param.pin);
    }

    public static void sendOrderData(Context context, MaInitCommonInfo info, OrderInterfaceParam param) {
        log("order sale_ord_id=" + param.sale_ord_id + ", prod_id=" + param.prod_id + ", quantity=" + param.quantity);
    }

    public static void sendCustomData(Context context, MaInitCommonInfo info, CustomInterfaceParam param) {
        log("custom eid=" + param.eid + ", ela=" + param.ela + ", pin=" + param.pin);
    }

    public static int getSeq() {
        return seq;
    }

    public static int getOpen_count() {
        return openCount;
    }

    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    private static void log(String msg) {
        if (showLog) {
            Log.i(TAG, msg);
        } else {
            Log.v(TAG, msg);
        }
    }
}
