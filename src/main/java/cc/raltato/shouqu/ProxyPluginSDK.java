/*
 * Connects the host framework (AkSDK, AkSDKConfig) to the SqSdk channel SDK through one lazily
 * created instance. initChannelSDK caches the host activity, starts SqSdk and registers a user
 * listener. Init results and logouts go to the host's result callback as numeric codes with JSON
 * payloads. A channel login is checked through AKHttpUtil.login; on success, the uid and account
 * held in AkSDKConfig are copied into fields that later logout reports reuse. A payment first asks
 * the server for an order, and the server's reply picks either the SqSdk pay flow or a channel
 * selection screen; the lifecycle and role-event methods forward to SqSdk.
 */
package cc.raltato.shouqu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cc.dkmproxy.framework.AkSDKConfig;
import cc.dkmproxy.framework.bean.AkPayParam;
import cc.dkmproxy.framework.extend.AkCustomerAct;
import cc.dkmproxy.framework.plugin.AKStatistics;
import cc.dkmproxy.framework.recharge.AkPayChannelList;
import cc.dkmproxy.framework.recharge.AkRechargeSelectActivity;
import cc.dkmproxy.framework.recharge.RaltatoAlertDailog;
import cc.dkmproxy.framework.util.AKHttpUtil;
import cc.dkmproxy.framework.util.AKLogUtil;
import cc.dkmproxy.framework.util.PlatformConfig;
import cc.dkmproxy.framework.util.StringUtil;
import cc.dkmproxy.openapi.AkSDK;

import com.sqsdk.sdk.SqSdk;
import com.sqsdk.sdk.bean.SqPayParams;
import com.sqsdk.sdk.bean.SqUser;
import com.sqsdk.sdk.inter.SqExitCallBackListener;
import com.sqsdk.sdk.inter.SqInitCallBackListener;
import com.sqsdk.sdk.inter.SqPayCallBackListener;
import com.sqsdk.sdk.inter.SqUserCallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyPluginSDK {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ProxyPluginSDK instance;

    /**
     * Null until initChannelSDK runs. login, payment and exit paths use it for HTTP calls, for
     * starting the selection screen and as the exit dialog's context, so initChannelSDK must run
     * before them.
     */
    private Activity mActivity;

    /**
     * Empty until a login succeeds. These values, not AkSDKConfig, go into the logout payloads
     * sent with code 7.
     */
    private String mUid = "";
    private String mAccount = "";
    private String mToken = "";

    private Dialog dialog;


    private ProxyPluginSDK() {

    }

    /**
     * Builds the instance on first use and returns the same instance on later calls.
     */
    public static ProxyPluginSDK getInstance() {
        if (instance == null) {
            instance = new ProxyPluginSDK();
        }
        return instance;
    }


    public void init() {

    }

    /**
     * Call once after the host activity exists, because the activity is cached here and passed to
     * SqSdk by doSdkInit and setSdkUserListener.
     */
    public void initChannelSDK() {
        mActivity = AkSDK.getInstance().getActivity();

        doSdkInit();
        setSdkUserListener();
    }

    /**
     * Asks SqSdk to initialize and then forwards onCreate at once, without waiting for the init
     * callback; the user listener is registered after that.
     */
    private void doSdkInit() {

        showLoading();

        SqSdk.getInstance(AkSDK.getInstance().getActivity()).initSDK(AkSDK.getInstance().getActivity(), new SqInitCallBackListener() {

            @Override
            public void onInitSuccess() {
                // On success the host is told code 1 with game id, partner id, channel id and
                // package name. If building the JSON throws, the exception is only printed and the
                // callback is not invoked.
                closeLoading("初始化成功");
                AkSDKConfig.getInstance().setIsInit(true);
                JSONObject initInfo = new JSONObject();
                try {
                    initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
                    initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
                    initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
                    initInfo.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
                    AkSDK.getInstance().getResultCallback().onResult(1, initInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onInitFail(String mes) {
                closeLoading("初始化失败:" + mes);
                // The failure branch also marks the config as initialized and sends the same
                // payload, but with code 2.
                AkSDKConfig.getInstance().setIsInit(true);
                JSONObject initInfo = new JSONObject();
                try {
                    initInfo.put("game_id", AkSDKConfig.AK_GAMEID);
                    initInfo.put("partner_id", AkSDKConfig.AK_PARTNERID);
                    initInfo.put("channel_id", AkSDKConfig.AK_CHANNEL_ID);
                    initInfo.put("game_pkg", PlatformConfig.getInstance().getData("AK_GAME_PKG", ""));
                    AkSDK.getInstance().getResultCallback().onResult(2, initInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        });


        // Runs straight after initSDK is requested, so SqSdk receives onCreate whether or not init
        // has finished.
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onCreate(AkSDK.getInstance().getActivity());

        setSdkUserListener();
    }

    private void setSdkUserListener() {
        // Binds the listener to the current host activity; login, logout and login failure events
        // from the channel all arrive here.
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).setUserListener(AkSDK.getInstance().getActivity(),//绑定界面
                new SqUserCallBackListener() {


                    @Override
                    public void onLoginSuccess(SqUser user, Object customParams) {
                        // The channel user is sent as one pipe-joined string of uid, timestamp and
                        // signature, for example "u1|t1|s1" for uid u1, timestamp t1 and signature
                        // s1.
                        AKHttpUtil.login(mActivity,
                                user.getUid() + "|" + user.getTstamp() + "|" + user.getSign(),
                                new AKHttpUtil.SuccessCallback() {

                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        // The values are read from the static fields of
                                        // AkSDKConfig once the login request succeeds; a failed
                                        // request leaves the cached uid, account and login flag
                                        // unchanged.
                                        mUid = AkSDKConfig.sUid;
                                        mAccount = AkSDKConfig.sAccount;
                                        AkSDKConfig.getInstance().setIsLogin(true);
                                    }

                                    @Override
                                    public void onFaile(String message) {

                                    }
                                });
                    }

                    @Override
                    public void onLogout(Object customParams) {
                        // A logout raised by the channel reports code 7 with the cached uid and
                        // account, which are empty strings if no login has succeeded.
                        JSONObject js = new JSONObject();
                        try {
                            js.put("uid", mUid);
                            js.put("account", mAccount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AkSDK.getInstance().getResultCallback().onResult(7, js);
                    }

                    @Override
                    public void onLoginFailed(String resultMsg, Object customParams) {
                        // A failed login starts a new login straight away, with no limit on how
                        // many times it repeats.
                        login();
                    }
                });


    }


    public void login() {
        AKLogUtil.e("result shouqu 开始登陆");
        // Starts the channel login UI with an empty custom parameter; the outcome arrives through
        // the listener set in setSdkUserListener.
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).login(AkSDK.getInstance().getActivity(), "");
    }

    public void logout() {
        // The logout is requested from SqSdk and code 7 is reported at once, without waiting for
        // any channel callback.
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).logout(AkSDK.getInstance().getActivity(), "");
        JSONObject js = new JSONObject();
        try {
            js.put("uid", mUid);
            js.put("account", mAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AkSDK.getInstance().getResultCallback().onResult(7, js);
    }

    public void localpay(final AkPayParam param) {


        // A payment needs a non-null uid and a non-empty token. Without them a login is started
        // instead, and the payment is not resumed afterwards.
        if (AkSDKConfig.sUid == null || TextUtils.isEmpty(AkSDKConfig.sToken)) {
            login();
            return;
        }


        // The server creates the order first; its JSON reply carries the order id and decides how
        // the payment proceeds.
        AKHttpUtil.payOrderId(mActivity, AkSDKConfig.sUid, param, new AKHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A reply with no orderId gives the param an empty order id, which is still
                    // passed on to the payment.
                    String orderid = json.has("orderId") ? json.getString("orderId") : "";
                    param.setOrderID(orderid);

                    // A missing payType counts as 1. Types 1 and any unlisted value go to SdkPay,
                    // and 2 opens the channel selection screen.
                    int payType = json.has("payType") ? json.getInt("payType") : 1;
                    switch (payType) {
                        case 1:
                            SdkPay(param);
                            break;
                        case 2:
                            AKLogUtil.d(json.toString());
                            // Each entry in payChannel is cast to String; a missing array gives an
                            // empty list.
                            JSONArray payChannels = json.has("payChannel") ? json.getJSONArray("payChannel") : new JSONArray();
                            ArrayList<String> payList = new ArrayList<String>();
                            for (int i = 0; i < payChannels.length(); i++) {
                                payList.add(i, (String) payChannels.get(i));
                            }
                            // The channel list and the pay param are handed over through static
                            // setters rather than intent extras, so both must be set before the
                            // activity starts.
                            AkPayChannelList.setServerPayList(payList);

                            Intent intent = new Intent(mActivity, AkRechargeSelectActivity.class);
                            AkRechargeSelectActivity.setAkPayParam(param);
                            mActivity.startActivity(intent);

                            break;

                        case 3:

                            break;

                        default:
                            SdkPay(param);
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so the host gets no payment result in
                    // this case.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFaile(String message) {

            }
        });


    }

    public void SdkPay(final AkPayParam param) {


        SqPayParams pf = new SqPayParams();
        // The item name is fixed and does not use param.getProductName().
        pf.setItemName("元宝");
        // Price in yuan is scaled to fen and rounded, so 6.0 becomes 600 and 6.5 becomes 650.
        int nPrice = Math.round(param.getPrice() * 100);
        pf.setAmount(nPrice);
        String packageId = PlatformConfig.getInstance().getData("package_id", "");
        // The custom parameter joins the order id and package id with a pipe, for example "A100|"
        // when package_id is not configured.
        pf.setCustomParam(param.getOrderID() + "|" + packageId);

        String virtualCurrencyRate = PlatformConfig.getInstance().getData("AK_VIRTUALCURRENCY_RATE", "10");
        long lVirtualCurrencyRate = 10;
        try {
            lVirtualCurrencyRate = Long.parseLong(virtualCurrencyRate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Game currency is rate × yuan × 10, rounded. With the default rate 10 and price 6, that is
        // 10 × 6 × 10 = 600. An unparsable rate leaves the fallback of 10 in place.
        int gameMoney = Math.round(lVirtualCurrencyRate * param.getPrice() * 10);
        pf.setCount(gameMoney);

        // Payment start events are recorded before the pay UI opens; the matching completion
        // events are recorded only in onSuccess.
        AKStatistics.getInstance().setPaymentStart(param.getOrderID(), "手趣", "CNY", param.getPrice());
        AKStatistics.getInstance().setGamePaymentStart(AkSDKConfig.onEnterRoleInfo, param, param.getOrderID(), "手趣", "CNY", param.getPrice(), 0F, param.getProductName(), 1);
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).pay(AkSDK.getInstance().getActivity(), pf,
                new SqPayCallBackListener() {

                    @Override
                    public void onSuccess(String successInfo) {
                        AKStatistics.getInstance().setPayment(param.getOrderID(), "手趣", "CNY", param.getPrice());
                        AKStatistics.getInstance().setGamePayment(AkSDKConfig.onEnterRoleInfo, param, param.getOrderID(), "手趣", "CNY", param.getPrice(), 0F, param.getProductName(), 1);
                        // A successful payment reports code 9 and a failed one reports code 11,
                        // each with a fixed message.
                        AkSDK.getInstance().getResultCallback().onResult(9, StringUtil.toJSON("{msg:'支付成功'}"));
                    }

                    @Override
                    public void onFail(String failInfo) {
                        AkSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'支付失败'}"));
                    }
                });
    }


    public void openCustomerserviceCenter() {
        // Does nothing if the host activity is gone, so no customer service screen is opened.
        if (AkSDK.getInstance().getActivity() != null) {
            Intent intent = new Intent(AkSDK.getInstance().getActivity(), AkCustomerAct.class);
            AkSDK.getInstance().getActivity().startActivity(intent);
        }
    }


    public void onStart() {
        // The lifecycle methods from here down pass the host's lifecycle events on to SqSdk, one
        // for one.
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onStart(AkSDK.getInstance().getActivity());
    }

    public void onPause() {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onPause(AkSDK.getInstance().getActivity());
    }

    public void onResume() {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onResume(AkSDK.getInstance().getActivity());

    }

    public void onNewIntent(Intent newIntent) {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onNewIntent(newIntent);

    }

    public void onStop() {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onStop(AkSDK.getInstance().getActivity());
    }

    public void onDestroy() {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onDestroy(AkSDK.getInstance().getActivity());
    }

    public void onRestart() {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onRestart(AkSDK.getInstance().getActivity());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onActivityResult(AkSDK.getInstance().getActivity(), requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onConfigurationChanged(newConfig);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        SqSdk.getInstance(AkSDK.getInstance().getActivity()).onSaveInstanceState(outState);

    }

    /**
     * createRole, enterGame and roleUpLevel differ only in the event type they pass: createRole,
     * enterServer and levelUp.
     */
    public void createRole() {
        submitExtendData("createRole");
    }

    public void enterGame() {
        submitExtendData("enterServer");
    }


    public void roleUpLevel() {
        submitExtendData("levelUp");
    }

    private void submitExtendData(String datatype) {
        // With no role entered yet, no user info is sent to the channel.
        if (AkSDKConfig.onEnterRoleInfo == null) {
            return;
        }
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("_id", datatype);
        datas.put("roleId", AkSDKConfig.onEnterRoleInfo.getRoleId());
        datas.put("roleName", AkSDKConfig.onEnterRoleInfo.getRoleName());
        datas.put("roleLevel", AkSDKConfig.onEnterRoleInfo.getRoleLevel() + "");
        datas.put("zoneId", AkSDKConfig.onEnterRoleInfo.getServerId());
        datas.put("zoneName", AkSDKConfig.onEnterRoleInfo.getServerName());
        // Balance, VIP level and party name are fixed values, not taken from the role.
        datas.put("balance", "0");
        datas.put("vip", "1");
        datas.put("partyName", "无帮派");
        // The map becomes a JSON object, and its string form is what setUserInfo receives.
        JSONObject obj = new JSONObject(datas);

        SqSdk.getInstance(AkSDK.getInstance().getActivity()).setUserInfo(AkSDK.getInstance().getActivity(), obj.toString());
    }


    /**
     * Always returns true, so the back press is consumed. Whether the game exits is decided inside
     * the SqSdk exit callbacks.
     */
    public boolean onBackPressed() {
        AKLogUtil.d("U8SDK", "OnBackPressed.");

        SqSdk.getInstance(AkSDK.getInstance().getActivity()).exit(AkSDK.getInstance().getActivity(), new SqExitCallBackListener() {

            @Override
            public void onGameExit() {
                // When the game must handle the exit, a confirm dialog is shown. Confirming
                // finishes the activity, kills the process and calls System.exit, and cancelling
                // leaves the game running.
                final RaltatoAlertDailog dialog = new RaltatoAlertDailog(mActivity);
                dialog.replaceResource("退出游戏提示", "", "确定", "取消");
                dialog.setMessage("你确定要退出游戏么？");
                dialog.setDialogListener(new RaltatoAlertDailog.GameDialogListener() {
                    @Override
                    public void onclick() {
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                dialog.setCancelButtonShow(true);
                dialog.show();
            }

            @Override
            public void onChannelExit() {
                // When the channel has handled the exit prompt itself, the SDK is torn down, the
                // activity is finished and the process is killed, with no further prompt.
                SqSdk.getInstance(AkSDK.getInstance().getActivity()).applicationDestory(AkSDK.getInstance().getActivity());
                AkSDK.getInstance().getActivity().finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        return true;
    }


    /**
     * Has no body, so the loading calls in doSdkInit and its callbacks show nothing, and
     * closeLoading discards its message.
     */
    private void showLoading() {
    }

    private void closeLoading(String mes) {
    }


}
