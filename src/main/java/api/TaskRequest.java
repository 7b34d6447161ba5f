/*
 * Builds the parameter maps for the task-order calls and hands each one to a fresh ApiClient,
 * together with the shared Handler and a HandlerManager what code chosen per call. Most calls read
 * the token from AccountManager.accountModel, so an account model must exist first; getGoodsDetail
 * falls back to an empty token instead. Each constructor fills only one of context and handler, so
 * an instance built from a Context needs setHandler before any request.
 */
package api;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.task.TaskSizeModel;
import com.lanvevio.master.utils.ApiClient;

import app.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class TaskRequest {
    public Context context;
    public Handler handler;

    /**
     * Leaves context null, so the calls that pass context to ApiClient hand it null.
     */
    public TaskRequest(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Leaves handler null until setHandler is called.
     */
    public TaskRequest(Context context) {
        this.context = context;
    }

    public void getTaskList(String page, String limit, String sta) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("page", page);
        params.put("limit", limit);
        params.put("sta", sta);
        ApiClient apiClient = new ApiClient(context);
        // Uses the context-taking ApiClient constructor and the TASK_LIST what code; page, limit
        // and sta are sent as the caller's strings.
        apiClient.getWithParams(ApiUrls.mySoUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_LIST));
    }

    /**
     * 抢单
     * sOrderId
     * token
     */
    public void grabTask(String sOrderId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", sOrderId);
        params.put("token", AccountManager.accountModel.getToken());
        // Uses the no-argument ApiClient, unlike the list and detail calls that pass context.
        ApiClient apiClient = new ApiClient();
        apiClient.putWithParams(ApiUrls.soGrabUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_GRAB));
    }


    public void getStatusConst(Handler handler) {
        // Takes its own Handler argument instead of the field, and sends an empty parameter map
        // with no token, so it never touches AccountManager.
        Map<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams(ApiUrls.statusConstUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.STATUS_CONST));
    }


    /**
     * 上班
     * id
     * token
     * onWork
     */
    public void setOnWork(String id, boolean onWork) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("token", AccountManager.accountModel.getToken());
        // String.valueOf turns the flag into the text "true" or "false".
        params.put("onWork", String.valueOf(onWork));
        ApiClient apiClient = new ApiClient();
        apiClient.putWithParams(ApiUrls.soOnWorkUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_ON_WORK));
    }

    /**
     * 获取上班
     */
    public void getOnWork() {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        ApiClient apiClient = new ApiClient();
        // Sent through putWithParams with only the token, under the ON_WORK what code, which
        // differs from setOnWork's TASK_BTN_ON_WORK.
        apiClient.putWithParams(ApiUrls.onlineUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ON_WORK));
    }


    /**
     * 获取师傅
     */
    public void getWorkerList(String keyw, int pageIndex, boolean isOnWork, String localCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("keyw", keyw);
        // The page number is concatenated into text, so pageIndex 3 is sent as "3".
        params.put("page", pageIndex + "");
        params.put("worker", String.valueOf(isOnWork));
        params.put("localcode", localCode);
        ApiClient apiClient = new ApiClient(context);
        apiClient.getWithParams(ApiUrls.workerUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_LIST));
    }

    public void getWorkers(int page) {
        // Fixes the filters: getWorkers(2) sends keyw "", page "2", worker "true" and localcode
        // "".
        getWorkerList("", page, true, "");
    }

    /**
     * 接取订单
     * sOrderId
     * token
     */
    public void takeOrder(String sOrderId, boolean taked, long payable, String refuseReason) {
        Map<String, String> params = new HashMap<>();
        params.put("id", sOrderId);
        params.put("token", AccountManager.accountModel.getToken());
        params.put("taked", String.valueOf(taked));
        // The long amount becomes its decimal text, so 1500 is sent as "1500"; a null refuseReason
        // is stored as a null value, which HashMap accepts.
        params.put("payable", payable + "");
        params.put("refuseReason", refuseReason);
        ApiClient apiClient = new ApiClient();
        apiClient.putWithParams(ApiUrls.soTakingUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_TAKING_ORDER));
    }

    /**
     * 获取上门量尺明细
     * sOrderId
     * token
     */
    public void getTaskSize(String sOrderId) {
        Map<String, String> params = new HashMap<>();
        params.put("id", sOrderId);
        params.put("token", AccountManager.accountModel.getToken());
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams(ApiUrls.soDoorUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_SIZE));
    }

    /**
     * 订单完成
     * id
     * token
     */
    public void completeTask(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("token", AccountManager.accountModel.getToken());
        ApiClient apiClient = new ApiClient();
        apiClient.putWithParams(ApiUrls.soDoneUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_COMPLETED));
    }

    /**
     * 获取订单详情
     */
    public void getTaskDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("id", id);
        ApiClient apiClient = new ApiClient(context);
        apiClient.getWithParams(ApiUrls.soInfoUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_DETAIL));
    }

    /**
     * 验证上门量
     * @param taskSizeModel
     */
    public void verifyTaskSize(TaskSizeModel taskSizeModel) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("id", taskSizeModel.getId());
        // address and parameter are nested objects, so fastjson serializes them to JSON text; the
        // other fields go through as the model's strings.
        params.put("address", JSON.toJSONString(taskSizeModel.getAddress()));
        params.put("title", taskSizeModel.getTitle());
        params.put("parameter", JSON.toJSONString(taskSizeModel.getParameter()));
        params.put("siding", taskSizeModel.getSiding());
        params.put("floor", taskSizeModel.getFloor());
        params.put("other", taskSizeModel.getOther());
        params.put("note", taskSizeModel.getNote());
        params.put("imgs", taskSizeModel.getImgs());
        params.put("orderId", taskSizeModel.getOrderId());
        params.put("orderDetailId", taskSizeModel.getOrderDetailId());
        ApiClient apiClient = new ApiClient(context);
        apiClient.putWithParams(ApiUrls.soDoorVerifyUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_SIZE_VERIFY));
    }

    /**
     * 获取广告
     * position
     */
    public void getHomeAdvert(String position) {
        ApiClient apiClient = new ApiClient(context);
        // Builds the query text by hand as "position=" plus the argument, so position "top"
        // becomes "position=top", with no encoding and no token.
        apiClient.getRaw(ApiUrls.advertUrl(), "position=" + position, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.HOME_ADVERT));
    }

    public void getGoodsDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Checks for a missing account model here; with none, it sends an empty token instead of
        // throwing.
        params.put("token", AccountManager.accountModel == null ? "" : AccountManager.accountModel.getToken());
        ApiClient apiClient = new ApiClient();
        apiClient.getWithParams(ApiUrls.goodsInfoUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GOODS_DETAIL));
    }

    // 空气订单列表
    public void getAirTaskList(String page, String limit) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("page", page);
        params.put("limit", limit);
        ApiClient apiClient = new ApiClient(context);
        apiClient.getWithParams(ApiUrls.soTaskUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.AIR_TASK_LIST));
    }

    public void getAirTaskListByCity(String page, String limit,String cityCode) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("page", page);
        params.put("limit", limit);
        params.put("cityCode",cityCode);
        ApiClient apiClient = new ApiClient(context);
        // Uses the same URL and AIR_TASK_LIST what code as getAirTaskList, so the handler gets
        // both replies under one code; only the extra cityCode differs.
        apiClient.getWithParams(ApiUrls.soTaskUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.AIR_TASK_LIST));
    }
}
