/*
 * Builds the absolute addresses the app calls on its API server and on its file host. Each named
 * getter passes one fixed path to buildUrl, which joins it to AppConfig.baseUrl. buildFullUrl
 * instead joins a folder, a file path and a query onto AppConfig.ossUrl. Both methods read the
 * AppConfig fields on every call rather than keeping a copy, so a change to baseUrl or ossUrl
 * shows up in every later result. At each join they drop one separator, so a base ending in a
 * slash and a path starting with one do not give a doubled slash.
 */
package app.config;

public class ApiUrls {
    public static String loginUrl() {
        return buildUrl("/api/master/login");
    }

    public static String logoutUrl() {
        return buildUrl("/api/master/logOut");
    }

    public static String sendMessageUrl() {
        return buildUrl("/api/msg/send");
    }

    public static String login2Url() {
        return buildUrl("/api/master/login2");
    }

    public static String refundUrl() {
        return buildUrl("/api/pay/RefundSD");
    }

    public static String depositUrl() {
        return buildUrl("/api/pay/SDeposit");
    }

    public static String soTaskUrl() {
        return buildUrl("/api/masterso/task");
    }

    public static String mediaCategoryUrl() {
        return buildUrl("/api/media/category");
    }

    public static String masterImagesUrl() {
        return buildUrl("/api/master/imgs");
    }

    public static String incomeListUrl() {
        return buildUrl("/api/pay/IncomeList");
    }

    public static String passwordUrl() {
        return buildUrl("/api/master/passwd");
    }

    public static String cashOutListUrl() {
        return buildUrl("/api/pay/CashOutList");
    }

    public static String workingImagesUrl() {
        return buildUrl("/api/masterso/UpdateWorkingImages");
    }

    public static String bindPushChannelUrl() {
        return buildUrl("/api/master/bindBaiduPushChannelId");
    }

    public static String quitPushUrl() {
        return buildUrl("/api/master/QuitPush");
    }

    public static String publishWsUrl() {
        return buildUrl("/api/master/publishWS");
    }

    public static String statusConstUrl() {
        return buildUrl("/api/home/GetStatusConst");
    }

    public static String uploadFileUrl() {
        return buildUrl("/uploadfile/upload");
    }

    public static String aliUserUrl() {
        return buildUrl("/api/account/AliUser");
    }

    public static String mySoUrl() {
        return buildUrl("/api/masterso/myso");
    }

    public static String myWoUrl() {
        return buildUrl("/api/masterso/mywo");
    }

    public static String aliAuthUrl() {
        return buildUrl("/api/account/AliAuth");
    }

    public static String walletUrl() {
        return buildUrl("/api/master/wallet");
    }

    public static String wsListUrl() {
        return buildUrl("/api/master/wslist");
    }

    public static String soInfoUrl() {
        return buildUrl("/api/masterso/info");
    }

    public static String soDoneUrl() {
        return buildUrl("/api/masterso/done");
    }

    public static String soOnWorkUrl() {
        return buildUrl("/api/masterso/onWork");
    }

    public static String soTakingUrl() {
        return buildUrl("/api/masterso/taking");
    }

    public static String reportUrl() {
        return buildUrl("/api/accusation/report");
    }

    public static String cityListUrl() {
        return buildUrl("/api/account/citylist");
    }

    public static String delWsUrl() {
        return buildUrl("/api/master/delws");
    }

    public static String forgetPwdUrl() {
        return buildUrl("/api/master/forgetpwd");
    }

    public static String soGrabUrl() {
        return buildUrl("/api/masterso/grab");
    }

    public static String soCategoryUrl() {
        return buildUrl("/api/masterso/category");
    }

    public static String reloginUrl() {
        return buildUrl("/api/master/relogin");
    }

    public static String registerUrl() {
        return buildUrl("/api/master/register");
    }

    public static String addCertUrl() {
        return buildUrl("/api/master/AddCert");
    }

    public static String personalizeUrl() {
        return buildUrl("/api/account/personalize");
    }

    /**
     * This path is the only one here without a leading slash; buildUrl prepends it, so the result
     * has the same shape as the others.
     */
    public static String unbindUrl() {
        return buildUrl("api/account/unbind");
    }

    public static String cashOutUrl() {
        return buildUrl("/api/pay/CashOut");
    }

    public static String updateWoUrl() {
        return buildUrl("/api/masterso/updateWO");
    }

    public static String soDoorVerifyUrl() {
        return buildUrl("/api/masterso/doorVerify");
    }

    public static String advertUrl() {
        return buildUrl("/api/home/advert");
    }

    public static String deleteCertUrl() {
        return buildUrl("/api/master/DelCert");
    }

    public static String thirdLoginUrl() {
        return buildUrl("/api/master/thirdlogin");
    }

    public static String comfirmPaymentUrl() {
        return buildUrl("/api/pay/PaymentSD");
    }

    public static String wxAuthUrl() {
        return buildUrl("/api/account/WxAuth");
    }

    public static String onlineUrl() {
        return buildUrl("/api/master/on");
    }

    public static String accountUrl() {
        return buildUrl("/api/account");
    }

    public static String masterUrl() {
        return buildUrl("/api/master");
    }

    public static String workerUrl() {
        return buildUrl("/api/worker");
    }

    public static String wxOpenIdUrl() {
        return buildUrl("/api/account/WxOpenId");
    }

    public static String feedbackUrl() {
        return buildUrl("/api/account/feedback");
    }

    public static String evaluateUrl() {
        return buildUrl("/api/master/evaluate");
    }

    public static String modifyLocationUrl() {
        return buildUrl("/api/master/ModifyLocation");
    }

    public static String locationUrl() {
        return buildUrl("/api/master/location");
    }

    public static String baseInfoUrl() {
        return buildUrl("/api/master/baseInfo");
    }

    public static String nameUrl() {
        return buildUrl("/api/master/name");
    }

    public static String infoUrl() {
        return buildUrl("/api/master/sInfo");
    }

    public static String skillsUrl() {
        return buildUrl("/api/master/skills");
    }

    public static String membersUrl() {
        return buildUrl("/api/master/members");
    }

    public static String updateCertUrl() {
        return buildUrl("/api/Certification/update");
    }

    public static String soDoorUrl() {
        return buildUrl("/api/masterso/door");
    }

    public static String certUrl() {
        return buildUrl("/api/Certification/cert");
    }

    public static String certsUrl() {
        return buildUrl("/api/master/GetCerts");
    }

    public static String woInfoUrl() {
        return buildUrl("/api/masterso/woinfo");
    }

    public static String goodsInfoUrl() {
        return buildUrl("/api/goods/getinfo");
    }

    /**
     * Joins a path onto AppConfig.baseUrl. A path starting with neither a forward slash nor a
     * backslash gets a forward slash added, while a path that already starts with a backslash
     * keeps it. A null path throws NullPointerException at the first check.
     */
    public static String buildUrl(String str) {
        if (!str.startsWith("/") && !str.startsWith("\\")) {
            str = "/" + str;
        }
        if (AppConfig.baseUrl.endsWith("/") || AppConfig.baseUrl.endsWith("\\")) {
            return AppConfig.baseUrl.substring(0, AppConfig.baseUrl.length() - 1) + str;
        } else {
            return AppConfig.baseUrl + str;
        }
    }

    /**
     * Builds a file address on the file host from a folder suffix, a file path and a query string
     * that is appended as given.
     */
    public static String buildFullUrl(String suffix, String path, String params) {
        // A path containing the text http anywhere is taken as already absolute and returned
        // untouched; a null path skips this check and becomes empty below.
        if (path != null && path.contains("http")) {
            return path;
        }

        if (path == null || path.trim().isEmpty()) {
            path = "";
        } else {
            path = path.trim();
        }

        if (!path.startsWith("/") && !path.startsWith("\\")) {
            path = "/" + path;
        }

        // Only a trailing forward slash is removed from ossUrl here, not a backslash.
        String localUrl = AppConfig.ossUrl;

        if (localUrl.endsWith("/")) {
            localUrl = AppConfig.ossUrl.substring(0, AppConfig.ossUrl.length() - 1);
        }

        // The suffix is trimmed, given a leading slash and stripped of one trailing separator. A
        // null or blank suffix ends as the empty string, because the empty string becomes / and
        // that slash is then removed.
        if (suffix == null || suffix.trim().isEmpty()) {
            suffix = "";
        } else {
            suffix = suffix.trim();
        }

        if (!suffix.startsWith("/") && !suffix.startsWith("\\")) {
            suffix = "/" + suffix;
        }

        if (suffix.endsWith("/") || suffix.endsWith("\\")) {
            suffix = suffix.substring(0, suffix.length() - 1);
        }

        // This second pass sees a path that is already non-null and starts with a separator. Its
        // main effect is the trailing-separator removal below, which turns an empty path's / back
        // into the empty string.
        if (path == null || path.trim().isEmpty()) {
            path = "";
        } else {
            path = path.trim();
        }

        if (!path.startsWith("/") && !path.startsWith("\\")) {
            path = "/" + path;
        }

        if (path.endsWith("/") || path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }

        // A null query adds nothing, and a non-null one is appended verbatim, so it must carry its
        // own leading ? if it needs one.
        if (params == null) {
            params = "";
        }

        return localUrl + suffix + path + params;

    }
}
