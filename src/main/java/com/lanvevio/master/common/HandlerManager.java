/*
 * Gives each kind of request reply its own Message.what code, so a Handler can tell replies apart
 * using the codes from getMsgWhatCode. Codes are derived from the enum's declaration order rather
 * than stored.
 */
package com.lanvevio.master.common;

/**
 * The kinds of message that the request classes send to the screens' Handlers, and their Message.what codes.
 */
public class HandlerManager {

    /**
     * Offset added to every ordinal; with 84 constants the codes run from 0x1000 (4096) to 0x1053
     * (4179).
     */
    private static final int BASE = 0x1000;

    /**
     * Order matters: inserting, removing or moving a constant shifts the code of every constant
     * after it, so a sender and a receiver must both get their codes from getMsgWhatCode in the
     * same build.
     */
    public enum MsgWhat {
        ACCEPT,
        ACCOUNT_ALI_AUTH,
        ACCOUNT_ALI_USER_INFO,
        ACCOUNT_CASH_OUT,
        ACCOUNT_CASH_OUT_LIST,
        ACCOUNT_CERT_GET,
        ACCOUNT_CITY_LIST,
        ACCOUNT_CUR_CITY,
        ACCOUNT_DELETE,
        ACCOUNT_DELETE_CODE,
        ACCOUNT_FORGET_PASSWD,
        ACCOUNT_FORGET_PASSWD_CODE,
        ACCOUNT_INCOME_LIST,
        ACCOUNT_LOGIN,
        ACCOUNT_LOGIN_SMS,
        ACCOUNT_LOG_OUT,
        ACCOUNT_MODIFY_PASSWD,
        ACCOUNT_MODIFY_PASSWD_CODE,
        ACCOUNT_MODIFY_SERVICE,
        ACCOUNT_MODIFY_USERNAME,
        ACCOUNT_PaymentSD,
        ACCOUNT_REAL_NAME_CERT,
        ACCOUNT_REFUNDSD,
        ACCOUNT_REGISTER,
        ACCOUNT_REGISTER_SMS_CODE,
        ACCOUNT_RELOGIN,
        ACCOUNT_SERVICE_LIST,
        ACCOUNT_S_DEPOSIT,
        ACCOUNT_THIRD_LOGIN,
        ACCOUNT_UNBIND_ALIPAY,
        ACCOUNT_UNBIND_WECHAT,
        ACCOUNT_UPLOAD_FILE,
        ACCOUNT_UPLOAD_VOICE,
        ACCOUNT_WALLET_MIN,
        ACCOUNT_WECHAT_AUTH,
        ACCOUNT_WECHAT_OPENID,
        AIR_TASK_LIST,
        APP_VESION,
        BAIDU_PUSH_CHANNEL_ID,
        FEEDBACK,
        GOODS_DETAIL,
        GPS_ADDRESS,
        HOME_ADVERT,
        LOCATION,
        MASTER_ADD_CERT,
        MASTER_CERT_DEL,
        MASTER_CERT_LIST,
        MASTER_DETAIL,
        MASTER_EVALUATE,
        MASTER_MEDIA_IMGS,
        MASTER_MODIFY_SI,
        MASTER_MODIFY_SKILLS,
        MEDIA_GET_CATEGORY,
        MODIFY_DOOR,
        MODIFY_LOCATION_CITY_CODE,
        MSG_GROUP_LIST,
        MSG_HISTORY,
        MSG_IMAGES,
        MSG_SEND,
        MSG_SINGLE,
        MSG_VOICE_DOWNLOADED,
        NEWS_REPORT,
        NEW_APP_DOWNLOADED,
        ON_WORK,
        PERSONALIZE,
        REFRESH,
        SERVICE_CATEGORY,
        STATUS_CONST,
        TASK_BTN_COMPLETED,
        TASK_BTN_GRAB,
        TASK_BTN_ON_WORK,
        TASK_BTN_TAKING_ORDER,
        TASK_DETAIL,
        TASK_LIST,
        TASK_SIZE,
        TASK_SIZE_VERIFY,
        UNBIND_BAIDU_PUSH_CHANNEL_ID,
        UPDATE_WORKING_IMGS,
        WORKER_LIST,
        WORKER_ORDER_DETAIL,
        WORKER_ORDER_LIST,
        WORKER_ORDER_UPDATE,
        WORKER_SELECT,
        WORKER_TEAM_LIST
    }

    /**
     * The Message.what code of a kind of message; each kind has its own.
     */
    public static int getMsgWhatCode(MsgWhat what) {
        // Adds the ordinal to BASE: ACCEPT gives 0x1000 and ACCOUNT_ALI_AUTH, the second constant,
        // gives 0x1001; distinct ordinals keep the codes distinct. A null argument throws
        // NullPointerException.
        return BASE + what.ordinal();
    }
}
