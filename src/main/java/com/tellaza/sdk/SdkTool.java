/*
 * Bridges the game, which talks through JniTool, to the QuickSDK channel SDK for init, login,
 * account switching, role reporting, payment and exit. initSDK registers the notifiers in init()
 * before starting the SDK. A successful init then calls login(), and a successful login stores a
 * JSON loginInfo and sets isLogin. The game pulls that result with getLoginInfo; if login has not
 * finished yet, isWaitLogin makes the login callback push it instead. pay and report turn the
 * game's JSON into GameRoleInfo and OrderInfo for the SDK, and payment outcomes return through
 * JniTool.payResult with a numeric result code.
 */
package com.tellaza.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.tellaza.jni.JniTool;
import com.tellaza.kxtf.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装接口类
 * 
 * 实现ISdk接口
 */

public class SdkTool implements ISdk{
    private static final String TAG="SdkTool";
    public static SdkTool instance;
    /**
     * Creates the single shared instance on first call and returns that same object afterwards, so
     * the login flags and loginInfo below are shared by every caller.
     */
    public static SdkTool getInstance() {
        if (instance == null) {
            instance = new SdkTool();
        }
        return instance;
    }

    /**
     * Channel value returned by getChannelType and written under the key "plantform" into each
     * login and switch-account JSON sent to the game.
     */
    private String platform = "403";

    public String aid = "1";

    /**
     * 产品码
     */
    private String productCode = "YOUR_PRODUCT_CODE";
    /**
     * 产品密钥
     */
    private String productKey = "YOUR_PRODUCT_KEY";

    /**
     * init() runs before Sdk.init so that the notifiers, including the init notifier whose success
     * starts login(), are registered before the SDK begins reporting results.
     */
    @Override
    public void initSDK() {
        init();
        Log.d("TBSX5", "initSDK");
        Sdk.getInstance().init(MainActivity.instance, productCode, productKey);
    }

    @Override
    public void login() {
        // Only opens the SDK login; the outcome arrives later through the LoginNotifier registered
        // in init().
        User.getInstance().login(MainActivity.instance);
    }

    /**
     * Reads role and order fields from the game's JSON, where objJson is itself a JSON string
     * holding gameorder and ext1, and starts an SDK payment. Every field starts as an empty
     * string, so if a key is missing, getString throws JSONException, the remaining reads are
     * skipped, and those fields reach the SDK as empty strings.
     */
    @Override
    public void pay(JSONObject obj) {
        String serverID, serverName, roleName, roleID, roleCreateTime, roleLevel, vipLevel, gold, partyName, rmb, chargeId, buyTitle, buyName, gameorder, ext1;

        serverID=roleName=roleID=roleCreateTime=roleLevel=serverName=vipLevel=gold=partyName=rmb=chargeId=buyTitle=buyName=gameorder=ext1="";
        try {
            // These logging reads come before any assignment, so a missing key among them leaves
            // every field empty.
            Log.d(TAG, obj.getString("serverID"));
            Log.d(TAG, obj.getString("rmb"));
            Log.d(TAG, obj.getString("chargeId"));
            Log.d(TAG, obj.getString("buyTitle"));
            Log.d(TAG, obj.getString("buyName"));
            Log.d(TAG, obj.getString("goodNum"));//这个参数无用
            Log.d(TAG, obj.getString("roleLevel"));
            Log.d(TAG, obj.getString("roleName"));
            Log.d(TAG, obj.getString("roleID"));
            Log.d(TAG, obj.getString("serverName"));

            Log.d(TAG, obj.getString("objJson"));
            Log.d(TAG, obj.getString("vipLevel"));

            serverID = obj.getString("serverID");
            rmb = obj.getString("rmb");
            chargeId = obj.getString("chargeId");
            buyTitle = obj.getString("buyTitle");
            buyName = obj.getString("buyName");
            obj.getString("goodNum");
            roleLevel = obj.getString("roleLevel");
            roleName = obj.getString("roleName");
            roleID = obj.getString("roleID");
            serverName = obj.getString("serverName");

            String objJson = obj.getString("objJson");
            vipLevel = obj.getString("vipLevel");

            roleCreateTime = obj.getString("roleCreateTime");
            gold = obj.getString("gold");
            // The game's armyName key fills the SDK party name.
            partyName = obj.getString("armyName");
            // Parses the nested objJson string: gameorder feeds setCpOrderID and ext1 feeds
            // setExtrasParams below.
            JSONObject json = new JSONObject(objJson);
            gameorder= json.getString("gameorder");
            ext1 = json.getString("ext1");
            Log.d(TAG, "---- " + ext1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // region data
        GameRoleInfo gameRole = new GameRoleInfo();
        gameRole.setServerID(serverID); // 服务器id
        gameRole.setServerName(serverName); // 服务器名称
        gameRole.setGameRoleName(roleName); // 角色名称
        gameRole.setGameRoleID(roleID); // 角色id
        gameRole.setRoleCreateTime(roleCreateTime); // 角色创建时间
        gameRole.setGameUserLevel(roleLevel); // 角色等级
        gameRole.setVipLevel(vipLevel); // 角色vip等级
        gameRole.setGameBalance(gold); // 角色虚拟货币
        gameRole.setPartyName(partyName); // 角色工会
        // endregion

        // region data
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(gameorder);// cp自己的订单id
        order.setGoodsName(buyTitle); // 商品名称
        // Integer.parseInt needs rmb to be a whole-number string. For example, "600" gives a count
        // of 600 / 10 = 60 by integer division, and the amount and price lines give 600 / 100 =
        // 6.0.
        order.setCount(Integer.parseInt(rmb) / 10);
        order.setAmount(Double.parseDouble(rmb) / 100); // 金额
        order.setGoodsID(chargeId);
        order.setGoodsDesc(buyName);
        order.setPrice(Double.parseDouble(rmb) / 100);
        order.setExtrasParams(ext1); // 与游戏的透传参数,支付回调需要转入
        // endregion

        Payment.getInstance().pay(MainActivity.instance, order, gameRole);
    }

    /**
     * Exposes the fixed channel value set above.
     */
    public String getChannelType() {
        return platform;
    }


    /**
     * Maps the game's role JSON onto a GameRoleInfo and submits it with setGameRoleInfo. As in
     * pay, a missing key throws and leaves the fields not yet read as empty strings. type is read
     * before the other stored fields, so a later missing key does not change whether the report
     * counts as a creation.
     */
    public void report(JSONObject obj) {
        String serverID,serverName,roleID,roleName,roleLevel,roleCreateTime,gold,vipLevel,armyName,armyID,roleGender,power,friendList,profession,professionId,partyRoleId,partyRoleName;
        int type=0;
        serverID=serverName=roleID=roleName=roleLevel=roleCreateTime=gold=vipLevel=armyName=armyID=roleGender=power=profession=professionId=friendList=partyRoleId=partyRoleName="";
        String roleLevelChangeTime="";
        try {
            Log.d(TAG, obj.getString("serverID"));
            Log.d(TAG, obj.getString("serverName"));
            Log.d(TAG, obj.getString("roleID"));
            Log.d(TAG, obj.getString("roleName"));
            Log.d(TAG, obj.getString("roleLevel"));
            // The creation time comes from the key roleCreatTime, spelled differently from the
            // roleCreateTime key read in pay.
            Log.d(TAG, obj.getString("roleCreatTime"));
            Log.d(TAG, obj.getString("roleLevelChangeTime"));
            Log.d(TAG, obj.getString("vipLevel"));
            Log.d(TAG, obj.getString("type"));
            // getInt also converts a numeric string such as "3"; a value that cannot become an int
            // throws, and type stays 0.
            type = obj.getInt("type");

            serverID = obj.getString("serverID");
            serverName = obj.getString("serverName");
            roleName = obj.getString("roleName");
            roleID = obj.getString("roleID");
            gold = obj.getString("gold");
            vipLevel = obj.getString("vipLevel");
            roleLevel = obj.getString("roleLevel");
            armyName = obj.getString("armyName");
            roleCreateTime = obj.getString("roleCreatTime");
            armyID = obj.getString("armyID");
            roleGender = obj.getString("roleGender");
            power = obj.getString("power");
            roleLevelChangeTime = obj.getString("roleLevelChangeTime");

            // 以下字段未接入，使用默认值
            partyRoleId = "default";
            partyRoleName = "default";
            professionId = "default";
            profession = "default";
            friendList = "无";

            // These two reads only check that oldZoneId is an int and that openId exists. Because
            // they come last, a failure here happens after every role field is already filled in.
            obj.getInt("oldZoneId");
            obj.getString("openId");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameRoleInfo gameRole = new GameRoleInfo();
        gameRole.setServerID(serverID); // 服务器id
        gameRole.setServerName(serverName); // 服务器名称
        gameRole.setGameRoleName(roleName); // 角色名称
        gameRole.setGameRoleID(roleID); // 角色id
        gameRole.setGameBalance(gold); // 角色游戏币
        gameRole.setVipLevel(vipLevel); // vip 等级
        gameRole.setGameUserLevel(roleLevel); // 角色等级
        gameRole.setPartyName(armyName); // 仙盟(部落),游戏中才用
        gameRole.setRoleCreateTime(roleCreateTime); // 角色创建时间
        gameRole.setPartyId(armyID); // 工会、帮派ID
        gameRole.setGameRoleGender(roleGender); // 角色性别
        gameRole.setGameRolePower(power); // 角色战力
        gameRole.setPartyRoleId(partyRoleId); // 角色在公会中的ID
        gameRole.setPartyRoleName(partyRoleName); // 公会角色名
        gameRole.setProfessionId(professionId); // 职业ID
        gameRole.setProfession(profession); // 职业名
        gameRole.setFriendlist(friendList); // 好友关系列表

        boolean isCreate=false;
        // Only type 3 sends isCreate as true. Any other value, including the default 0 left after
        // an early parse failure, sends false.
        if (type == 3) {
            isCreate=true;
        }
        User.getInstance().setGameRoleInfo(MainActivity.instance, gameRole, isCreate);
    }

    /**
     * Forwards the game's ad result JSON straight back to the native side through JniTool.
     */
    public void showADResult(JSONObject obj) {
        JniTool.showADResult(obj);
    }

    /**
     * Empty implementations of the ISdk lifecycle hooks.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * 用于登陆成功，进入游戏再次登陆的回调
     */
    public void getLoginInfo() {
        Log.d(TAG, "getLoginInfo");
        Log.d(TAG, "isLogin = " + isLogin);
        // Pairs with the LoginNotifier. If login already succeeded, loginInfo is sent now;
        // otherwise isWaitLogin makes onSuccess send it when login completes, so the game gets the
        // result whichever side finishes first.
        if (isLogin) {
            JniTool.loginResult(loginInfo);
        } else {
            isWaitLogin = true;
        }
    }

    /**
     * Delegates to reLoginByLoginOut, which both logs out and starts a fresh login.
     */
    public void logout(){
        Log.d(TAG, "logout: YaYaWan.getInstance().logout");
        reLoginByLoginOut();
    }

    /**
     * Logs out through the SDK, clears isLogin and resets MainActivity's entry state so the next
     * entry is treated as the first. It then hides the WebView, rebuilds the native UI and calls
     * login().
     */
    private void reLoginByLoginOut(){
        User.getInstance().logout(MainActivity.instance);
        isLogin = false;
        MainActivity.isFirstEnterGame = true;
        MainActivity.instance.loadSection=0;
        if (MainActivity.instance.mWebView != null) {
            // The WebView and native UI are changed on the UI thread, so these steps are posted
            // there and may run after login() below has already been called.
            MainActivity.instance.runOnUiThread(new Runnable(){
                public void run(){
                    Log.d(TAG, "reLogin-----------MainActivity.instance.mWebView.setVisibility");
                    MainActivity.instance.mWebView.setVisibility(View.INVISIBLE);
                    MainActivity.instance.initAndroidUI();
                }
            });
        }

        login();
    }

    /**
     * Reached from the LogoutNotifier's success callback. It clears isLogin, starts login again
     * and reloads the WebView if one exists, but unlike reLoginByLoginOut it leaves MainActivity's
     * entry state alone.
     */
    private void reLogin() {
        isLogin = false;
        login();
        if (MainActivity.instance.mWebView != null) {
            MainActivity.instance.mWebView.reload();
        }
    }

    public void exitApp() {
        // If the SDK reports that it shows its own exit dialog, exit is called directly. Otherwise
        // a local confirm dialog is shown, and only its positive button calls exit, while the
        // negative button just closes the dialog. The final result comes back through the
        // ExitNotifier.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(MainActivity.instance);
        }
        else {
            new AlertDialog.Builder(MainActivity.instance)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Sdk.getInstance().exit(MainActivity.instance);
                                }
                            }).setNegativeButton("取消", null).show();
        }
    }

    /*****************************************************************************************************/
    private boolean isLogin;
    /**
     * isLogin becomes true after a login or account-switch success and false in both re-login
     * paths. isWaitLogin records that the game asked for login info before login finished.
     */
    private boolean isWaitLogin;
    /**
     * The latest login or switch result as JSON with puid, token, plantform and userName; it stays
     * null until the first success.
     */
    public JSONObject loginInfo;

    /**
     * Registers the SDK notifiers for init, login, logout, account switch, payment and exit; it
     * keeps no state of its own.
     */
    private void init() {
        Log.d("SdkTool", "初始化成功init");
        // 初始化监听,请根据需要选择实现
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // A successful SDK init starts login automatically.
                login();
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d("SdkTool", "配置文件解析失败");
                // A failed init goes straight to the exit flow.
                exitApp();
            }
        });

        // 登录监听,请根据需要选择实现
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo user) {
                Log.d("SdkTool", "登陆成功");
                Log.d("SdkTool", "user.UID = " + user.getUID());
                Log.d("SdkTool", "user.username = " + user.getUserName());
                Log.d("SdkTool", "plantform/channelID = " + platform);
                isLogin = true;
                // 通知游戏登陆成功
                JSONObject jo = new JSONObject();
                // If a put throws, jo keeps only the keys already added, and it is still stored
                // and used below.
                try {
                    jo.put("puid", user.getUID());
                    jo.put("token", user.getToken());
                    jo.put("plantform", platform);
                    jo.put("userName", user.getUserName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginInfo = jo;
                // initX5 on MainActivity runs after each login success. loginInfo is pushed here
                // only if the game already asked through getLoginInfo; otherwise the game's later
                // getLoginInfo call sends it.
                MainActivity.instance.initX5();
                if (isWaitLogin) {
                    JniTool.loginResult(loginInfo);
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                // Failure and cancel are only logged. isLogin stays unchanged and nothing reaches
                // the game, so a waiting getLoginInfo gets no answer until a later success.
                Log.d("SdkTool", "登陆失败");
            }

            @Override
            public void onCancel() {
                Log.d("SdkTool", "登录取消");
            }

        });

        // 注销监听,请根据需要选择实现
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

            @Override
            public void onSuccess() {
                // A logout success reported by the SDK re-enters login through reLogin.
                reLogin();
            }

            @Override
            public void onFailed(String message, String trace) {
            }

        });

        // 切换监听,请根据需要选择实现
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo user) {
                //通知游戏切换账号成功
                //切换成功后获取 user.UID 等信息进行游戏登陆
                Log.d("SdkTool", "user.UID = " + user.getUID());
                Log.d("SdkTool", "user.username = " + user.getUserName());
                Log.d("SdkTool", "plantform/channelID = " + platform);
                // Replaces loginInfo as a login success does, but notifies the game with
                // JniTool.switchAccount instead of loginResult, skips initX5 and ignores
                // isWaitLogin.
                isLogin = true;
                JSONObject jo = new JSONObject();
                try {
                    jo.put("puid", user.getUID());
                    jo.put("token", user.getToken());
                    jo.put("plantform", platform);
                    jo.put("userName", user.getUserName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginInfo = jo;
                Log.d("SdkTool", "onSuccess: JniTool.switchAccount");
                JniTool.switchAccount(loginInfo);
            }

            @Override
            public void onCancel() {       
                //没有使用这个方法   
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d("SdkTool", "setSwitchAccountNotifier: onFailed:message(" + message + ")trace(" + trace + ")");
            }

        });

        // 支付监听,请根据需要选择实现
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

            // Every payment outcome goes through the same JniTool.payResult call and is told apart
            // by result: 1 for success, 0 for failure, 3 for cancel. Only success carries both
            // order IDs and extrasParams.
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                //通知游戏支付成功
                JSONObject jo = new JSONObject();
                Log.d("SdkTool", "支付成功");
                try {
                    jo.put("sdkOrderID", sdkOrderID);
                    jo.put("cpOrderID", cpOrderID);
                    jo.put("extrasParams", extrasParams);
                    jo.put("result", 1);//成功
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JniTool.payResult(jo);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                //通知游戏支付失败
                JSONObject jo = new JSONObject();
                Log.d("SdkTool", "支付失败");
                try {
                    jo.put("cpOrderID", cpOrderID);
                    jo.put("message", message);
                    jo.put("trace", trace);
                    jo.put("result", 0);//失败
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JniTool.payResult(jo);
            }

            @Override
            public void onCancel(String cpOrderID) {
                //通知游戏支付取消
                JSONObject jo = new JSONObject();
                Log.d("SdkTool", "支付取消");
                try {
                    jo.put("cpOrderID", cpOrderID);
                    jo.put("result", 3);//取消
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JniTool.payResult(jo);
            }
        });

        // 退出监听,请根据需要选择实现
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            // Exit success finishes the activity and then ends the process with System.exit(0).
            @Override
            public void onSuccess() {
                Log.d("SdkTool", "退出成功");
                MainActivity.instance.finish();
                System.exit(0);
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d("SdkTool", "退出失败");
            }
        });

    }
}
