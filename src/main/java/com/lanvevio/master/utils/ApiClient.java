/*
 * Wraps HTTP calls in AsyncTasks so the network work runs off the main thread and the results come
 * back on it. Each GET, POST, PUT or DELETE goes through HttpUtil. The response string is then
 * checked against the four strings -502, -501, -404 and -500. A match goes to the failure
 * callback, or, when there is none, to a timed error message shown through the context. Any other
 * response goes to the success callback. The Handler-based variants parse a successful body into a
 * Result with fastjson and post it as a Message with the caller's what code, so one handler can
 * tell several replies apart.
 */
package com.lanvevio.master.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.models.Result;

import java.io.File;
import java.util.Map;

import ui.MessageAlert;
import util.DateTextUtils;

public class ApiClient {
    /**
     * Used only to show the error message when a request fails and has no failure callback. With
     * the no-argument constructor it stays null, and such failures show nothing.
     */
    public Context context;

    public ApiClient(){

    }
    public ApiClient(Context context){
        this.context= context;
    }

    /**
     * Errors never reach the handler here. No error callback is passed on, so a failed request
     * shows the error message instead.
     */
    public void getRaw(String url, String requestString, @NonNull Handler handler, int what) {
        getRawWithFallback(url, requestString, handler, what, false);
    }

    /**
     * With fallbackOnError true, a failed request still reaches the handler under the same what
     * code, as a Result whose status is set to -65535. The handler must check the status to tell a
     * failure from a success.
     */
    public void getRawWithFallback(String url, String requestString, @NonNull Handler handler, int what, boolean fallbackOnError) {
        ResponseCallback successCallback = new ResponseCallback() {
            @Override
            public void onResult(String resultString) {
                if(handler != null) {
                    Result result = JSON.parseObject(resultString, Result.class);
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        };
        // A null error callback makes getWithCallbacks fall back to the on-screen error message.
        ResponseCallback errorCallback = fallbackOnError ? new ResponseCallback() {
            @Override
            public void onResult(String resultString) {
                if(handler != null) {
                    Result result = new Result();
                    result.setStatus(-65535);
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        } : null;
        getWithCallbacks(url, requestString, successCallback, errorCallback);
    }

    public void getWithCallbacks(String url, String requestString, ResponseCallback successCallback, ResponseCallback failCallback){
        // Builds the query part. A leading slash or backslash is swapped for '?', and otherwise
        // '?' is put in front: "/a=1&b=2" and "a=1&b=2" both become "?a=1&b=2". When DateTextUtils
        // reports the string as empty, nothing is appended and the url stays as given.
        boolean hasRequest = !DateTextUtils.isNullOrBlankString(requestString);
        if(hasRequest){
            requestString = requestString.startsWith("/") || requestString.startsWith("\\") ? ("?" + requestString.substring(1)) : "?" + requestString;
        }
        else{
            requestString= "";
        }
        url = url + requestString;
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // callbacks below may touch views directly.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... urls) {
                //获得服务端数据
                return new HttpUtil().getString(urls[0]);
            }

            @Override
            protected void onPostExecute(String responseString) {
                super.onPostExecute(responseString);
                // Only these four exact strings count as failures. Any other response, including
                // null, goes to the success callback.
                if(responseString != null &&
                        (responseString.equals("-502") || responseString.equals("-501")
                                || responseString.equals("-404") || responseString.equals("-500"))){
                    if(failCallback != null){
                        failCallback.onResult(responseString);
                    }
                    else if(context != null){
                        MessageAlert.showMessageFor(context,
                                context.getResources().getString(R.string.request_error) + ": " + responseString,
                                2000L);
                    }
                }
                else{
                    if(successCallback != null){
                        successCallback.onResult(responseString);
                    }
                }
            }
        }.execute(url);
    }

    /**
     * The caller's failure callback replaces the error message. A null failure callback falls back
     * to the error message when a context is set.
     */
    public void post(String url, String requestString, @Nullable ResponseCallback success, @Nullable ResponseCallback failure) {
        sendRequest(url, requestString, "POST", success, failure);
    }

    /**
     * Fills in the failure side with the same timed error message, which is shown only when a
     * context is set.
     */
    public void postWithDefaultError(String url, String requestString, @Nullable ResponseCallback success){
        post(url, requestString, success, new ResponseCallback() {
            @Override
            public void onResult(String response) {
                if(context != null){
                    MessageAlert.showMessageFor(context,
                            context.getResources().getString(R.string.request_error) + ": " + response,
                            2000L);
                }
            }
        });
    }


    /**
     * PUT and DELETE pass no failure callback, so their errors show the error message through the
     * context, or nothing when there is no context.
     */
    public void put(String url, String requestString, @Nullable ResponseCallback success) {
        sendRequest(url, requestString, "PUT", success, null);
    }

    public void delete(String url, String requestString, @Nullable ResponseCallback success) {
        sendRequest(url, requestString, "DELETE", success, null);
    }

    /**
     * Unlike the GET path, requestString is not added to the url. HttpUtil.postRequest gets it
     * separately together with the method name, and the response is dispatched by the same
     * failure-string check.
     */
    public void sendRequest(String url, String requestString, String method, @Nullable ResponseCallback successCallback, @Nullable ResponseCallback failCallback){
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... urls) {
                //获得服务端数据
                return new HttpUtil().postRequest(urls[0], requestString, method);
            }

            @Override
            protected void onPostExecute(String responseString) {
                super.onPostExecute(responseString);
                if(responseString != null &&
                        (responseString.equals("-502") || responseString.equals("-501")
                                || responseString.equals("-404") || responseString.equals("-500"))){
                    if(failCallback != null){
                        failCallback.onResult(responseString);
                    }
                    else if(context != null){
                        MessageAlert.showMessageFor(context,
                                context.getResources().getString(R.string.request_error) + ": " + responseString,
                                2000L);
                    }
                }
                else{
                    if(successCallback != null){
                        successCallback.onResult(responseString);
                    }
                }
            }
        }.execute(url);
    }

    /**
     * The callback gets whatever HttpUtil.downloadFile returns, with no failure-string check, so
     * it fires on every completion. url and filePath come from the enclosing parameters, which is
     * why execute is called without arguments.
     */
    public void downloadFile(String url, String filePath, ResponseCallback successCallback){
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... urls) {
                return new HttpUtil().downloadFile(url, filePath);
            }

            @Override
            protected void onPostExecute(String responseString) {
                super.onPostExecute(responseString);
                if(successCallback != null){
                    successCallback.onResult(responseString);
                }
            }
        }.execute();
    }

    /**
     * Failures only show the error message and never reach the handler. Any other response is
     * parsed into a Result and posted with the given what code.
     */
    public void uploadFile(String url, Map<String, String> requestParams, String filePath, @NonNull Handler handler, final int what){
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... urls) {
                return new HttpUtil().uploadFile(url, requestParams, new File(filePath));
            }

            @Override
            protected void onPostExecute(String responseString) {
                super.onPostExecute(responseString);
                if(responseString != null &&
                        (responseString.equals("-502") || responseString.equals("-501")
                                || responseString.equals("-404") || responseString.equals("-500"))){
                    if(context != null){
                        MessageAlert.showMessageFor(context,
                                context.getResources().getString(R.string.request_error) + ": " + responseString,
                                2000L);
                    }
                }
                else{
                    if(handler != null) {
                        Result result = JSON.parseObject(responseString, Result.class);
                        Message msg = Message.obtain();
                        msg.what = what;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Encodes the map with HttpUtil.getRequestData and posts it as the body. Failures go to the
     * default error message, so the handler only ever receives parsed successes.
     */
    public void postWithParams(String url, Map<String, String> requestParams, @NonNull Handler handler, int what){
        String requestString = HttpUtil.getRequestData(requestParams);
        postWithDefaultError(url, requestString, new ResponseCallback(){
            @Override
            public void onResult(String resultString) {
                Result result = JSON.parseObject(resultString, Result.class);
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same pattern with DELETE. delete passes no failure callback, so errors become the error
     * message and only successes reach the handler.
     */
    public void deleteWithParams(String url, Map<String, String> requestParams, @NonNull Handler handler, int what){
        String requestString = HttpUtil.getRequestData(requestParams);
        delete(url, requestString, new ResponseCallback(){
            @Override
            public void onResult(String resultString) {
                if(handler != null){
                    Result result = JSON.parseObject(resultString, Result.class);
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Mirrors deleteWithParams, using PUT.
     */
    public void putWithParams(String url, Map<String, String> requestParams, @NonNull Handler handler, int what){
        String requestString = HttpUtil.getRequestData(requestParams);
        put(url, requestString, new ResponseCallback(){
            @Override
            public void onResult(String resultString) {
                if(handler != null){
                    Result result = JSON.parseObject(resultString, Result.class);
                    Message msg = Message.obtain();
                    msg.what = what;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Goes through getRaw, so the encoded parameters are appended to the url after a '?' instead
     * of being sent as a body.
     */
    public void getWithParams(String url, Map<String, String> requestParams, @NonNull Handler handler, int what){
        String requestString = HttpUtil.getRequestData(requestParams);
        getRaw(url, requestString, handler, what);
    }


    /**
     * A class rather than an interface, with an empty onResult, so an instance that does not
     * override it simply ignores the result.
     */
    public static class ResponseCallback{
        public void onResult(String result){

        }
    }
}
