/*
 * Routes app analytics to two reporters. JDMaInterface is used when UrlConfig has a secret key,
 * and TCAgent when it has a sign secret. init sets both up and can also install CrashHandler. The
 * page, cart, order and exception calls check these config values and send to whichever reporter
 * is enabled. JDMaInterface calls share one MaInitCommonInfo, which initMaInfo builds and most
 * calls rebuild on demand while it is null, so they work even if init ran without building it.
 */
package com.taltevik.b2c.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.application.FlavorSelector.UrlConfig;
import com.taltevik.b2c.common.AccountManager;
import com.taltevik.b2c.common.CrashHandler;
import com.taltevik.b2c.util.DeviceUtil;
import com.taltevik.b2c.util.DisplayUtil;
import com.taltevik.b2c.util.Logger;
import com.jingdong.jdma.JDMaInterface;
import com.jingdong.jdma.minterface.ClickInterfaceParam;
import com.jingdong.jdma.minterface.CustomInterfaceParam;
import com.jingdong.jdma.minterface.DomainInterface;
import com.jingdong.jdma.minterface.MaInitCommonInfo;
import com.jingdong.jdma.minterface.OrderInterfaceParam;
import com.jingdong.jdma.minterface.PvInterfaceParam;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
    private static final String TAG = AnalyticsUtil.class.getSimpleName();

    /**
     * Shared by every JDMaInterface call. It is volatile, so a reading thread sees the object only
     * after initMaInfo has filled it in and assigned it.
     */
    private static volatile MaInitCommonInfo maInitInfo;

    public static void init(Context context, boolean bLogReport){
        // Without a secret key, JDMaInterface is never initialised here, and every later call
        // guarded the same way skips it.
        if (UrlConfig.getSecretKey() != null) {
            initMaInfo(context);

            // 初始化上报信息
            JDMaInterface.init(context, maInitInfo);
            JDMaInterface.setShowLog(false);
        }
        if (UrlConfig.getSignSecret() != null) {
            TCAgent.init(context, UrlConfig.getSignSecret(), DisplayUtil.getChannel());
        }
        // bLogReport alone decides whether CrashHandler is installed, whichever keys are present.
        if (bLogReport) CrashHandler.getInstance().init(context);
    }

    public static void sendPvStart(Context context, String page_name) {
        Logger.logVerbose(TAG, "pv start page name is " + page_name);
        if (UrlConfig.getSecretKey() != null) {
            // The common info is built from the application instance, and the PV is sent with it
            // too. The page's context is used only for TCAgent.
            if (maInitInfo == null) {
                initMaInfo(B2CApplication.getInstance());
            }
            PvInterfaceParam pvInterfaceParam = new PvInterfaceParam();
            pvInterfaceParam.page_name = page_name;
            // pin carries the user id from AccountManager, as on every JDMaInterface record sent
            // here.
            pvInterfaceParam.pin = AccountManager.getUserId();
            JDMaInterface.sendPvData(B2CApplication.getInstance(), maInitInfo, pvInterfaceParam);
        }
        if (UrlConfig.getSignSecret() != null) {
            TCAgent.onPageStart(context, page_name);
        }
    }

    public static void sendProductDetailPagePv(Context context, String page_name , String mSku ) {
        Logger.logVerbose(TAG, "sendProductDetailPagePv page name is " + page_name + ", sku is " + mSku);
        if (UrlConfig.getSecretKey() != null) {
            if (maInitInfo == null) {
                initMaInfo(B2CApplication.getInstance());
            }
            PvInterfaceParam pvInterfaceParam = new PvInterfaceParam();
            pvInterfaceParam.page_name = page_name;
            // Same as sendPvStart, except that the record also carries the product sku.
            pvInterfaceParam.sku = mSku;
            pvInterfaceParam.pin = AccountManager.getUserId();
            JDMaInterface.sendPvData(B2CApplication.getInstance(), maInitInfo, pvInterfaceParam);
        }

        if (UrlConfig.getSignSecret() != null) {
            TCAgent.onPageStart(context, page_name);
        }
    }

    public static void sendAddCartEvent(Context context,String mSku){

        // Cart events also need the client tag, which becomes the event id; without it nothing is
        // sent.
        if (UrlConfig.getSecretKey() != null && UrlConfig.getClientTag()!=null) {

            if (maInitInfo == null){
                initMaInfo(context);
            }

            ClickInterfaceParam clickInterfaceParam = new ClickInterfaceParam();
            clickInterfaceParam.event_id = UrlConfig.getClientTag();
            clickInterfaceParam.pin = AccountManager.getUserId();
            clickInterfaceParam.sku = mSku;
            JDMaInterface.sendClickData(context,maInitInfo,clickInterfaceParam);
            Logger.logVerbose(TAG, "send addCart event, sku id is " + mSku);

        }

    }


    /**
     * Sends one order record, with products and quantities flattened into two parallel comma
     * lists. TCAgent receives nothing for orders.
     */
    public static void sendOrderData(Context context, String out_order_id, String order_ts, Map<String, String> variant_quantity){

        if (UrlConfig.getSecretKey() != null ) {

            if (maInitInfo == null){
                initMaInfo(context);
            }
            OrderInterfaceParam orderInterfaceParam = new OrderInterfaceParam();
            orderInterfaceParam.order_ts = order_ts;
            orderInterfaceParam.sale_ord_id = out_order_id;
            orderInterfaceParam.pin = AccountManager.getUserId();
            // pv_seq and pv_sid are copied as strings from JDMaInterface's counters at the moment
            // of sending.
            orderInterfaceParam.pv_seq = String.valueOf(JDMaInterface.getSeq());
            orderInterfaceParam.pv_sid = String.valueOf(JDMaInterface.getOpen_count());

            StringBuilder sbd = new StringBuilder();
            StringBuilder sbQuantity = new StringBuilder();

            // Keys and values are appended in the same pass, so their positions match. For
            // example, {"101":"2","205":"1"} gives prod_id "101,205" and quantity "2,1", in the
            // map's iteration order. An empty map sends two empty strings.
            for (Map.Entry<String, String> entry : variant_quantity.entrySet()) {
                if (sbd.length() > 0) {
                    sbd.append(",");
                }

                if (sbQuantity.length() > 0) {
                    sbQuantity.append(",");
                }
                sbd.append(entry.getKey());
                sbQuantity.append(entry.getValue());
            }
            orderInterfaceParam.prod_id = sbd.toString();
            orderInterfaceParam.quantity = sbQuantity.toString();
            JDMaInterface.sendOrderData(context, maInitInfo, orderInterfaceParam);
            Logger.logVerbose(TAG, "submit order analytics, time stamp is " + orderInterfaceParam.order_ts +
                    ", order id is " + orderInterfaceParam.sale_ord_id + ", pin is " + orderInterfaceParam.pin +
                    ", pv_seq is " + orderInterfaceParam.pv_seq + ", pv_sid is " + orderInterfaceParam.pv_sid
                    + ", prod_id is " + orderInterfaceParam.prod_id
                    + ", quantity is " + orderInterfaceParam.quantity);


        }

    }

    public static void onResume(Context context) {
        if (UrlConfig.getSecretKey() != null) {
            if (maInitInfo == null) {
                initMaInfo(context);
            }
            JDMaInterface.onResume(context);
        }
    }

    /**
     * Unlike onResume, this does not build the common info first.
     */
    public static void onPause() {
        if (UrlConfig.getSecretKey() != null) {
            JDMaInterface.onPause();
        }
    }

    /**
     * Only TCAgent gets a page-end call; JDMaInterface receives nothing here.
     */
    public static void onPageEnd(Context context, String page_name) {
        Logger.logVerbose("AnalyticsUtil", "pv end page name is " + page_name);
        if (UrlConfig.getSignSecret() != null) {
            TCAgent.onPageEnd(context, page_name);
        }
    }

    public static void sendException(Context context, Throwable throwable) {
        if (UrlConfig.getSecretKey() != null) {
            // A null context skips only the JDMaInterface record; the TCAgent branch below still
            // runs.
            if (context == null) {
                return;
            }

            if (maInitInfo == null) {
                initMaInfo(context);
            }

            CustomInterfaceParam customInterfaceParam = new CustomInterfaceParam();
            customInterfaceParam.eid = "exception";
            customInterfaceParam.ela = "app";
            customInterfaceParam.pin = AccountManager.getUserId();
            String errorString = Log.getStackTraceString(throwable);
            // The stack trace is cut to its first 1000 characters before it goes into eli. A
            // 2500-character trace, for example, sends characters 0 to 999.
            if (errorString != null && errorString.length() > 1000) {
                errorString = errorString.substring(0, 1000);
            }
            customInterfaceParam.eli = errorString;

            JDMaInterface.sendCustomData(context, maInitInfo, customInterfaceParam);
        }

        if (UrlConfig.getSignSecret() != null) {
            TCAgent.onError(context, throwable);
        }
    }

    /**
     * The simple class name serves as the page name, so a fragment's resume and pause report under
     * the same name.
     */
    public static String getClassName(Object object) {
        return object.getClass().getSimpleName();
    }

    public static void onFragmentResume(@NonNull final Fragment fragment) {
        sendPvStart(fragment.getActivity(), getClassName(fragment));
    }

    public static void onFragmentPause(@NonNull final Fragment fragment) {
        onPageEnd(fragment.getActivity(), getClassName(fragment));
    }

    /**
     * Synchronized so that concurrent lazy builds run one at a time. Each run still creates a
     * fresh object and replaces the shared one.
     */
    private synchronized static void initMaInfo(Context context) {
        MaInitCommonInfo info = new MaInitCommonInfo();
        // 设置app版本名称
        info.appv = DeviceUtil.getVersionName(context);
        // The version code is sent as a string next to the version name. The device id fills guid,
        // the secret key fills site_id, and the domain map is left empty.
        info.appc = String.valueOf(DeviceUtil.getVersionCode(context));
        info.guid = DeviceUtil.getDeviceId(context);
        info.app_device = "ANDROID";
        info.channel = DisplayUtil.getChannel();
        info.site_id = UrlConfig.getSecretKey();
        HashMap<Integer, DomainInterface> map = new HashMap<Integer, DomainInterface>();
        info.domainMap = map;
        maInitInfo = info;
    }



}
