/*
 * Sends the worker-order calls. Each one builds a parameter map with the token from
 * AccountManager.accountModel and hands it to a fresh ApiClient, along with the Handler field and
 * a HandlerManager what code. One constructor sets only the handler and the other only the
 * context, so an instance built from a Context needs setHandler before any request.
 */
package api;

import android.content.Context;
import android.os.Handler;

import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.workerOrder.WorkerOrderUpdateModel;
import com.lanvevio.master.utils.ApiClient;

import app.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class WorkerOrderRequest {
    public Context context;
    public Handler handler;

    /**
     * Leaves context null, so getWorkerOrderDetail, getWorkerOrderList, updateWorkerOrder and
     * getWorkerTeamList then pass null to ApiClient.
     */
    public WorkerOrderRequest(Handler handler) {
        this.handler = handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Leaves handler null until setHandler is called.
     */
    public WorkerOrderRequest(Context context) {
        this.context = context;
    }

    /**
     * 更新工地图片
     * @param woId 师傅订单详情ID
     * @param imgs 图片名
     */
    public void updateWorkingImgs(String woId, String imgs) {
        Map<String, String> params = new HashMap<>();
        // A null accountModel throws NullPointerException on this first line, before any request
        // is made.
        params.put("token", AccountManager.accountModel.getToken());
        params.put("id", woId);
        params.put("imgs", imgs);
        // The only call here built with the no-argument ApiClient, so it needs no context.
        ApiClient apiClient = new ApiClient();
        apiClient.putWithParams(ApiUrls.workingImagesUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.UPDATE_WORKING_IMGS));
    }

    /**
     * 拉取 工单详情
     */
    public void getWorkerOrderDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("token", AccountManager.accountModel.getToken());
        ApiClient apiClient = new ApiClient(context);
        apiClient.getWithParams(ApiUrls.woInfoUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_ORDER_DETAIL));
    }

    /**
     * 获取 工单列表
     */
    public void getWorkerOrderList(String page, String limit, String sta) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        params.put("page", page);
        params.put("limit", limit);
        params.put("sta", sta);
        ApiClient apiClient = new ApiClient(context);
        // Fetches the list through putWithParams rather than getWithParams; page, limit and sta go
        // as given.
        apiClient.putWithParams(ApiUrls.myWoUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_ORDER_LIST));
    }

    /**
     * 编辑工单
     *
     * - id
     * - token
     * - sOrderId
     * - workerId 师傅ID
     * - construction
     * - desc
     * - start
     * - end
     * - manHour
     * - labourCost
     *
     * @param workerOrderUpdateModel
     */
    public void updateWorkerOrder(WorkerOrderUpdateModel workerOrderUpdateModel) {
        Map<String, String> params = new HashMap<>();
        // Copies nine model fields, plus the token, into keys of the same names; manHour and
        // labourCost go as the model's strings, and null getters leave null values in the map.
        params.put("token", AccountManager.accountModel.getToken());
        params.put("id", workerOrderUpdateModel.getId());
        params.put("sOrderId", workerOrderUpdateModel.getsOrderId());
        params.put("workerId", workerOrderUpdateModel.getWorkerId());
        params.put("construction", workerOrderUpdateModel.getConstruction());
        params.put("desc", workerOrderUpdateModel.getDesc());
        params.put("start", workerOrderUpdateModel.getStart());
        params.put("end", workerOrderUpdateModel.getEnd());
        params.put("manHour", workerOrderUpdateModel.getManHour());
        params.put("labourCost", workerOrderUpdateModel.getLabourCost());
        ApiClient apiClient = new ApiClient(context);
        apiClient.putWithParams(ApiUrls.updateWoUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_ORDER_UPDATE));
    }

    /**
     * 获取 师傅列表
     */
    public void getWorkerTeamList(String page, String limit) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.accountModel.getToken());
        // groupId comes from the signed-in account model rather than from a parameter; page and
        // limit are strings such as "1" and "20".
        params.put("groupId", AccountManager.accountModel.getGroupId());
        params.put("page", page);
        params.put("limit", limit);
        ApiClient apiClient = new ApiClient(context);
        apiClient.getWithParams(ApiUrls.membersUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_TEAM_LIST));
    }
}
