/*
 * Sends the logged-in user's account, wallet, certificate and worker-service requests to the
 * server, and keeps the current account in static fields that every instance shares. Each request
 * method builds a string parameter map, usually starting with a token from localAccount or
 * accountModel. It passes the map to ApiClient with a URL from ApiUrls, the handler, and a
 * HandlerManager message code that lets the handler tell replies apart; the methods return
 * nothing. localAccount is loaded from and saved to the AccInfo file as JSON, so loadAccount must
 * run before any method that reads its token.
 */
package api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.models.account.LocalAccountModel;
import com.lanvevio.master.models.account.LocationModel;
import com.lanvevio.master.models.account.ModifyInfoModel;
import com.lanvevio.master.models.account.NewRealNameCertModel;
import com.lanvevio.master.models.account.WokerServiceModel;
import com.lanvevio.master.models.task.StatusConstModel;
import com.lanvevio.master.utils.ApiClient;
import com.lanvevio.master.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.config.ApiUrls;
import util.CityCacheReader;
import util.DateTextUtils;
import util.DeviceIdUtils;

public class AccountManager {
    public Context context;
    public Handler handler;
    public static boolean initialized = false;
    /**
     * Current account, replaced by readAccountFile and cleared by clearAccount; it is null when
     * the file is absent or unreadable, and then every method that calls localAccount.getToken()
     * without a check throws NullPointerException.
     */
    public static LocalAccountModel localAccount;
    /**
     * Only cleared in this class, never assigned; the wallet, profile, certificate and service
     * methods read the token from here rather than from localAccount, so both must be set for the
     * full range of calls.
     */
    public static AccountModel accountModel;
    public static MessageDb infoCache;
    public static MessageDb statusCache;
    public static StatusConstModel statusConst;

    /**
     * Instance for requests and file access; the handler stays null until setHandler is called,
     * and each request uses whichever handler is set when it starts.
     */
    public AccountManager(Context ctx) {
        this.context = ctx;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Leaves context null and no setter exists for it, so calls here pass null to ApiClient,
     * DeviceIdUtils and the file helpers.
     */
    public AccountManager(Handler handler) {
        this.handler = handler;
    }

    public void loadAccount() {
        // Fills the static localAccount from the AccInfo file; run it on an instance built with a
        // Context before any method that reads localAccount's token.
        readAccountFile(context);
    }

    /**
     * Only sends the request; the in-memory account and its file stay until clearAccount is
     * called.
     */
    public void logout() {
        Map<String, String> map = new HashMap<>();
        map.put("token", localAccount.getToken());
        // ApiClient() 就是APP与服务器通信
        new ApiClient(context).putWithParams(ApiUrls.logoutUrl(), map, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOG_OUT));
    }

    public void aliAuth() {
        Map<String, String> map = new HashMap<>();
        map.put("token", localAccount.getToken());
        new ApiClient(context).getWithParams(ApiUrls.aliAuthUrl(), map, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_ALI_AUTH));
    }

    /**
     * Unlike the other requests, this one takes the reply's message code from the caller, so the
     * handler receives whatever what value was passed.
     */
    public void bindCode(String code, int what) {
        Map<String, String> map = new HashMap<>();
        map.put("token", localAccount.getToken());
        map.put("code", code);
        map.put("appType", "1");
        new ApiClient(context).putWithParams(ApiUrls.aliUserUrl(), map, handler, what);
    }

    public void wechatAuth(String wxToken) {
        Map<String, String> map = new HashMap<>();
        map.put("token", localAccount.getToken());
        map.put("code", wxToken);
        map.put("appType", "1");
        new ApiClient(context).putWithParams(ApiUrls.wxAuthUrl(), map, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WECHAT_AUTH));
    }

    public void uploadBaiduChannel(String channelId) {
        Map<String, String> map = new HashMap<>();
        map.put("token", localAccount.getToken());
        map.put("devtype", "3");
        map.put("channelId", channelId);
        new ApiClient(context).putWithParams(ApiUrls.bindPushChannelUrl(), map, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.BAIDU_PUSH_CHANNEL_ID));
    }

    /**
     * Also used before login (the WeChat login asks for the open id first), when no account and
     * so no token is loaded.
     */
    public void fetchWechatOpenId(String wxToken) {
        Map<String, String> map = new HashMap<>();
        if (localAccount != null) map.put("token", localAccount.getToken());
        map.put("code", wxToken);
        map.put("appType", "1");
        new ApiClient(context).putWithParams(ApiUrls.wxOpenIdUrl(), map, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WECHAT_OPENID));
    }

    /**
     * Needs no token, since the device is identified by its Android id and model; concatenation
     * with "" turns a null aLiUserId into the text "null" instead of leaving it out.
     */
    public void thirdPartyLogin(String channel, String wxOpenId, String aLiUserId) {
        Map<String, String> map = new HashMap<>();
        map.put("type", channel);
        map.put("devid", DeviceIdUtils.getAndroidId(context));
        map.put("devname", Build.MODEL);
        map.put("loginKeys", wxOpenId);
        map.put("position", "" + aLiUserId);
        new ApiClient(context).putWithParams(ApiUrls.thirdLoginUrl(), map, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_THIRD_LOGIN));
    }

    public void unbindThirdParty(String channel, String serviceType) {
        Map<String, String> map = new HashMap<>();
        map.put("token", localAccount.getToken());
        map.put("type", channel);
        map.put("appType", serviceType);
        // Any channel other than exactly "ALI" is reported as a WeChat unbind, e.g. "ali" yields
        // ACCOUNT_UNBIND_WECHAT; a null channel throws NullPointerException at equals.
        new ApiClient(context).putWithParams(ApiUrls.unbindUrl(), map, handler,
                HandlerManager.getMsgWhatCode(channel.equals("ALI")
                        ? HandlerManager.MsgWhat.ACCOUNT_UNBIND_ALIPAY
                        : HandlerManager.MsgWhat.ACCOUNT_UNBIND_WECHAT));
    }

    public void unbindBaiduPush() {
        // Does nothing when no account is loaded, and in that case no message reaches the handler.
        if(localAccount!=null) {
            Map<String, String> map = new HashMap<>();
            // Appending "" turns a null token into the text "null".
            map.put("token", localAccount.getToken() + "");
            new ApiClient(context).putWithParams(ApiUrls.quitPushUrl(), map, handler,
                    HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.UNBIND_BAIDU_PUSH_CHANNEL_ID));
        }
    }

    public void requestRegisterSms(String tel) {
        Map<String, String> params = new HashMap<>();
        // Shares registerUrl with register and differs only in parameters and method; the message
        // code tells the handler which reply it is.
        params.put("tel", tel);
        new ApiClient(context).postWithParams(ApiUrls.registerUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REGISTER_SMS_CODE));
    }

    public void register(String tel, String smsCode, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("smscode", smsCode);
        params.put("pwd", password);
        params.put("devid", DeviceIdUtils.getAndroidId(context));
        params.put("devname", Build.MODEL);
        new ApiClient(context).postWithParams(ApiUrls.registerUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REGISTER));
    }

    /**
     * The client id travels as position, and "" + clientId sends "null" when it is null; both
     * password login and loginWithSms reply as ACCOUNT_LOGIN, so one handler branch serves both.
     */
    public void login(String name, String password, String clientId) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("pwd", password);
        params.put("position", "" + clientId);
        params.put("devid", DeviceIdUtils.getAndroidId(context));
        params.put("devname", Build.MODEL);
        new ApiClient(context).putWithParams(ApiUrls.loginUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOGIN));
    }

    /**
     * Renews the session with the saved token instead of credentials, so localAccount must be
     * loaded.
     */
    public void relogin(String clientId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        params.put("position", "" + clientId);
        params.put("devid", DeviceIdUtils.getAndroidId(context));
        params.put("devname", Build.MODEL);
        new ApiClient(context).putWithParams(ApiUrls.reloginUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_RELOGIN));
    }

    // 重设密码
    public void resetPassword(String tel, String password, String smsCode) {
        // The same URL and map serve both steps, and only the reply code changes: smsCode "" files
        // the reply as ACCOUNT_FORGET_PASSWD_CODE, while "4821" files it as ACCOUNT_FORGET_PASSWD.
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("pwd", password);
        params.put("smscode", smsCode);
        // DateTextUtils.isBlank(smsCode)==true 请求验证码,否则验证
        new ApiClient(context).putWithParams(ApiUrls.forgetPwdUrl(), params, handler,
                HandlerManager.getMsgWhatCode(DateTextUtils.isBlank(smsCode)
                        ? HandlerManager.MsgWhat.ACCOUNT_FORGET_PASSWD_CODE
                        : HandlerManager.MsgWhat.ACCOUNT_FORGET_PASSWD));
    }

    /**
     * Sent as a DELETE rather than a PUT; a null smsCode goes into the map as a null value, which
     * HashMap allows.
     */
    public void deleteAccount(@Nullable String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        params.put("smscode", smsCode);
        // DateTextUtils.isBlank(smsCode)==true 请求验证码,否则验证
        new ApiClient(context).deleteWithParams(ApiUrls.accountUrl(), params, handler,
                HandlerManager.getMsgWhatCode(DateTextUtils.isBlank(smsCode)
                        ? HandlerManager.MsgWhat.ACCOUNT_DELETE_CODE
                        : HandlerManager.MsgWhat.ACCOUNT_DELETE));
    }

    /**
     * Shares login2Url with loginWithSms; only tel is sent here, and the reply arrives as
     * ACCOUNT_LOGIN_SMS.
     */
    public void requestLoginSms(String tel) {
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        new ApiClient(context).putWithParams(ApiUrls.login2Url(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOGIN_SMS));
    }

    public void loginWithSms(String tel, String smsCode, String clientId) {
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("smscode", smsCode);
        params.put("position", "" + clientId);
        params.put("devid", DeviceIdUtils.getAndroidId(context));
        params.put("devname", Build.MODEL);
        new ApiClient(context).putWithParams(ApiUrls.login2Url(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOGIN));
    }

    /**
     * The whole-number deposit is written in decimal, e.g. 500 becomes "500", and the serviceId
     * argument is sent under the walletId key.
     */
    public void payment(String serviceId, long deposit, String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        params.put("walletId", serviceId);
        params.put("amount", "" + deposit);
        params.put("mode", channel);
        params.put("appType", "1");
        new ApiClient(context).putWithParams(ApiUrls.comfirmPaymentUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_PaymentSD));
    }

    public void refund(String walletId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        params.put("walletId", walletId);
        new ApiClient(context).putWithParams(ApiUrls.refundUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REFUNDSD));
    }

    /**
     * This method, like most of the wallet, profile and service calls after it, reads the token
     * from accountModel, so it throws NullPointerException when only localAccount is loaded.
     */
    public void requestWallet() {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        new ApiClient(context).getWithParams(ApiUrls.walletUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_WALLET_MIN));
    }

    public void fetchServiceDeposit() {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        new ApiClient(context).getWithParams(ApiUrls.depositUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_S_DEPOSIT));
    }

    public void cashOut(String walletId, long amount, String channel) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("walletId", walletId);
        params.put("amount", "" + amount);
        params.put("mode", channel);
        params.put("appType", "1");
        new ApiClient(context).putWithParams(ApiUrls.cashOutUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CASH_OUT));
    }

    /**
     * page and limit go out as decimal strings, e.g. page 2 and limit 20 become "2" and "20".
     */
    public void fetchIncomeList(String walletId, int page, int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("walletId", walletId);
        params.put("page", "" + page);
        params.put("limit", "" + limit);
        new ApiClient(context).putWithParams(ApiUrls.incomeListUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_INCOME_LIST));
    }

    /**
     * Clearing the statics removes the account from every instance at once; the file is deleted as
     * well, because writeAccountFile skips a null localAccount and would leave the old file for
     * the next loadAccount.
     */
    public void clearAccount() {
        localAccount = null;
        accountModel = null;
        deleteAccountFile();
    }

    public void deleteAccountFile() {
        // Every failure is swallowed, including a NullPointerException from a null context;
        // File.delete returns false for a missing file rather than throwing.
        try {
            String dir = context.getFilesDir().getAbsolutePath();
            // Same AccInfo name that readAccountFile and writeAccountFile pass to FileUtil.
            File file = new File(dir + File.separatorChar + "AccInfo");
            file.delete();
        } catch (Exception e) {
        }
    }

    public void fetchCashOutList(int page, int limit) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("page", "" + page);
        params.put("limit", "" + limit);
        new ApiClient(context).putWithParams(ApiUrls.cashOutListUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CASH_OUT_LIST));
    }

    public void fetchCityList(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("code", code);
        new ApiClient(context).getWithParams(ApiUrls.cityListUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CITY_LIST));
    }

    public void saveAccount() {
        // Changes to localAccount live only in memory until this is called.
        writeAccountFile(context);
    }

    public void writeAccountFile(Context context) {
        // Nothing is written when localAccount is null, so an existing file keeps the old account.
        if (localAccount != null) {
            // Serialized with fastjson, and readAccountFile parses it back into the same
            // LocalAccountModel type.
            String content = JSON.toJSONString(localAccount);
            FileUtil.writeFileToFilesDir(context, "AccInfo", content);
        }
    }

    public void readAccountFile(Context context) {
        String content = FileUtil.readFileFromFilesDir(context, "AccInfo");
        // Missing, empty or whitespace-only content counts as no account, e.g. a file holding only
        // a newline sets localAccount to null.
        if (content == null || content.trim().isEmpty()) {
            localAccount = null;
        } else {
            try {
                localAccount = JSON.parseObject(content, LocalAccountModel.class);
            } catch (Exception e) {
                localAccount = null;
            }
        }
    }

    /**
     * Makes no network call: it reads the city through CityCacheReader and posts the Result
     * straight to the handler as ACCOUNT_CUR_CITY, so the handler must be set first or sendMessage
     * throws NullPointerException.
     */
    public void sendCurCity(String cityCode) {
        Result result = CityCacheReader.readCity(cityCode, context);
        Message msg = Message.obtain();
        msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CUR_CITY);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Replies go to the handler argument, which shadows the field, and this ApiClient is built
     * without a context.
     */
    public void fetchServiceCategory(Handler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        new ApiClient().getWithParams(ApiUrls.soCategoryUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.SERVICE_CATEGORY));
    }

    public void modifyLocationCity(GPSAddressModel gpsAddressModel, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        // A null GPS address is sent as an empty string rather than being omitted.
        params.put("gpsAddress", gpsAddressModel != null ? JSON.toJSONString(gpsAddressModel) : "");
        params.put("cityCode", code);
        new ApiClient(context).putWithParams(ApiUrls.modifyLocationUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MODIFY_LOCATION_CITY_CODE));
    }

    public void fetchPersonalize() {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        new ApiClient(context).putWithParams(ApiUrls.personalizeUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.PERSONALIZE));
    }

    public void submitFeedback(String content, String img, String contact) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        params.put("content", content);
        params.put("imgs", img);
        params.put("contact", contact);
        new ApiClient(context).putWithParams(ApiUrls.feedbackUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.FEEDBACK));
    }

    public void modifyUsername(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("name", name);
        new ApiClient(context).putWithParams(ApiUrls.nameUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_USERNAME));
    }

    /**
     * Same two-step pattern as resetPassword: a blank smsCode files the reply as
     * ACCOUNT_MODIFY_PASSWD_CODE, any other value as ACCOUNT_MODIFY_PASSWD.
     */
    public void modifyPassword(String smsCode, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("smscode", smsCode);
        params.put("pwd", password);
        new ApiClient(context).putWithParams(ApiUrls.passwordUrl(), params, handler,
                HandlerManager.getMsgWhatCode(DateTextUtils.isBlank(smsCode)
                        ? HandlerManager.MsgWhat.ACCOUNT_MODIFY_PASSWD_CODE
                        : HandlerManager.MsgWhat.ACCOUNT_MODIFY_PASSWD));
    }

    /**
     * Whatever getSex returns is sent in its text form, and the reply arrives under REFRESH rather
     * than a modify-specific code.
     */
    public void modifyInfo(ModifyInfoModel infoModel) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("nick", infoModel.getNick());
        params.put("sex", "" + infoModel.getSex());
        params.put("birth", infoModel.getBirth());
        params.put("addr", infoModel.getAddr());
        params.put("personality", infoModel.getPersonality());
        new ApiClient(context).putWithParams(ApiUrls.baseInfoUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
    }

    /**
     * The arguments map onto server field names: certType goes as name, organ as grading and
     * number as certNum.
     */
    public void addCert(String certType, String organ, String number, String img) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("name", certType);
        params.put("grading", organ);
        params.put("certNum", number);
        params.put("img", img);
        new ApiClient(context).putWithParams(ApiUrls.addCertUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_ADD_CERT));
    }

    public void fetchCertList(String wid) {
        Map<String, String> params = new HashMap<>();
        // The only accountModel method here that tolerates a missing account or id: both fall back
        // to empty strings.
        params.put("token", accountModel != null ? accountModel.getToken() : "");
        params.put("id", wid == null ? "" : wid);
        new ApiClient(context).getWithParams(ApiUrls.certsUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_CERT_LIST));
    }

    public void deleteCert(String number) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("certNum", number);
        new ApiClient(context).putWithParams(ApiUrls.deleteCertUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_CERT_DEL));
    }

    /**
     * simpleIntro is sent as serviceIntroduce and intro as serviceAddres; the server keys are used
     * exactly as spelled.
     */
    public void modifyMasterIntro(String simpleIntro, String intro, String bgImg) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("serviceIntroduce", simpleIntro);
        params.put("serviceAddres", intro);
        params.put("images", bgImg);
        new ApiClient(context).putWithParams(ApiUrls.infoUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MODIFY_SI));
    }

    public void modifySkills(String skills) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("skills", skills);
        new ApiClient(context).putWithParams(ApiUrls.skillsUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MODIFY_SKILLS));
    }

    public void uploadLocation(LocationModel location, String cityCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", localAccount.getToken());
        // A null location is sent as an empty string, and the city code travels in the note field.
        params.put("location", location != null ? JSON.toJSONString(location) : "");
        params.put("note", cityCode);
        new ApiClient(context).putWithParams(ApiUrls.locationUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.LOCATION));
    }

    public void fetchCert() {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        new ApiClient(context).getWithParams(ApiUrls.certUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CERT_GET));
    }

    /**
     * The category must be non-null, since getSysCode is called on it.
     */
    public void modifyService(WokerServiceModel wokerServiceModel) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("id", wokerServiceModel.getId());
        params.put("icon", wokerServiceModel.getIcon());
        params.put("name", wokerServiceModel.getName());
        params.put("desc", wokerServiceModel.getDesc());
        // only a trailing ".0" is dropped, so amounts like 10.05 stay intact
        String deposit = String.valueOf(wokerServiceModel.getDeposit());
        // e.g. a deposit that prints as "50.0" goes out as "50".
        params.put("deposit", deposit.endsWith(".0") ? deposit.substring(0, deposit.length() - 2) : deposit);
        String price = String.valueOf(wokerServiceModel.getPrice());
        // Same rule for the price: "99.0" is sent as "99".
        params.put("price", price.endsWith(".0") ? price.substring(0, price.length() - 2) : price);
        params.put("category", wokerServiceModel.getCategory().getSysCode());
        new ApiClient(context).putWithParams(ApiUrls.publishWsUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_SERVICE));
    }

    /**
     * Replies under ACCOUNT_MODIFY_SERVICE just like modifyService, so the handler cannot tell a
     * removal from an edit by message code alone.
     */
    public void removeService(String wid) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("id", wid);
        new ApiClient(context).putWithParams(ApiUrls.delWsUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_MODIFY_SERVICE));
    }

    public void fetchServiceList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        new ApiClient(context).getWithParams(ApiUrls.wsListUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_SERVICE_LIST));
    }

    public void fetchDetail(String wid) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("wid", wid);
        new ApiClient(context).getWithParams(ApiUrls.masterUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_DETAIL));
    }

    public void reportUser(String fUserId, String type, String reason, String content, String image) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("defendant", fUserId);
        params.put("dType", type);
        // Concatenating with "" sends null reason, content or image values as the text "null"
        // instead of dropping them.
        params.put("reason", "" + reason);
        params.put("desc", "" + content);
        params.put("images", "" + image);
        new ApiClient(context).putWithParams(ApiUrls.reportUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.NEWS_REPORT));
    }

    public void fetchMediaImgs(String wid) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("id", wid);
        // Built without a context, like the ApiClient in fetchServiceCategory.
        new ApiClient().getWithParams(ApiUrls.masterImagesUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MEDIA_IMGS));
    }

    public void fetchEvaluate(String page) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("page", page);
        new ApiClient(context).getWithParams(ApiUrls.evaluateUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_EVALUATE));
    }

    /**
     * postVoice and uploadFile send the same map to the same URL and differ only in the reply
     * code, so the handler can route voice uploads separately; fileName is the file handed to
     * ApiClient for upload.
     */
    public void postVoice(String fileName, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("categoryId", id);
        params.put("uType", "A");
        new ApiClient(context).uploadFile(ApiUrls.uploadFileUrl(), params, fileName, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_VOICE));
    }

    public void uploadFile(String fileName, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("token", accountModel.getToken());
        params.put("categoryId", type);
        params.put("uType", "A");
        new ApiClient(context).uploadFile(ApiUrls.uploadFileUrl(), params, fileName, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE));
    }

    /**
     * The token comes from accountModel and every other value from the model; null fields are put
     * into the map as null values.
     */
    public void submitRealNameCert(NewRealNameCertModel newRealNameCertModel) {
        Map<String, String> params = new HashMap<>();
        params.put("id", newRealNameCertModel.getId());
        params.put("token", accountModel.getToken());
        params.put("cardNum", newRealNameCertModel.getCardNum());
        params.put("realName", newRealNameCertModel.getRealName());
        params.put("front", newRealNameCertModel.getFront());
        params.put("back", newRealNameCertModel.getBack());
        params.put("hold", newRealNameCertModel.getHold());
        params.put("expStart", newRealNameCertModel.getExpStart());
        params.put("expEnd", newRealNameCertModel.getExpEnd());
        params.put("authorization", newRealNameCertModel.getAuthorization());
        new ApiClient(context).putWithParams(ApiUrls.updateCertUrl(), params, handler,
                HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_REAL_NAME_CERT));
    }

}
