/*
 * Asks the server for the media categories under a given parent id, sending the signed-in
 * account's token and handing the Handler from setHandler to ApiClient with the MEDIA_GET_CATEGORY
 * what code.
 */
package api;

import android.content.Context;
import android.os.Handler;

import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.utils.ApiClient;

import app.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class CategoryRequest {
    public Handler handler;
    public Context context;

    public CategoryRequest(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void getMediaCategory(String pid) {
        Map<String, String> params = new HashMap<>();
        // Requires AccountManager.accountModel to be set; a null model throws NullPointerException
        // here.
        params.put("token", AccountManager.accountModel.getToken());
        params.put("category", pid);
        ApiClient apiClient = new ApiClient(context);
        apiClient.getWithParams(ApiUrls.mediaCategoryUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MEDIA_GET_CATEGORY));
    }
}
