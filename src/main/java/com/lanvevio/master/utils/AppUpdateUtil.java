/*
 * Downloads an update APK into the app's external cache and reports the finished file to a
 * Handler, and reads the installed package's version name and code. downloadApk writes to a
 * temporary .tmp path. When ApiClient.downloadFile's task completes on the main thread, it renames
 * the file and sends the final path in a Result under the NEW_APP_DOWNLOADED what code.
 */
package com.lanvevio.master.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;

import java.io.File;

public class AppUpdateUtil {

    /**
     * label and forceUpdate have no setters here and can only be set through the public fields.
     */
    public static class VersionInfo{
        public String versionName;
        public int versionCode;
        public String label;
        public boolean forceUpdate;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getLabel() {
            return label;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setVersionCode(int versionCode){
            this.versionCode = versionCode;
        }

        public void setVersionName(String versionName){
            this.versionName = versionName;
        }
    }


    public static void downloadApk(Context context, String url, final Handler handler){
        ApiClient apiClient = new ApiClient(context);
        // The path is fixed, so each download reuses and replaces the same file.
        final String apkPath = context.getExternalCacheDir() + "/apk/installer.apk.tmp";
        File file = new File(apkPath);
        File parentFile = file.getParentFile();
        if(!parentFile.exists()){
            parentFile.mkdirs();
        }
        // A leftover from an earlier run is deleted and an empty file is created in its place. A
        // failure to create the file is ignored.
        if (FileUtil.fileExists(apkPath)){
            FileUtil.deleteFile(apkPath);
            try {
                file.createNewFile();
            }
            catch (Exception ex){

            }
        }

        apiClient.downloadFile(url, apkPath, new ApiClient.ResponseCallback(){
            @Override
            public void onResult(String resultString) {
                if(handler != null){
                    Result result = new Result();
                    result.setStatus(1);
                    result.setMessage("新版本已经下载完成！");
                    // Strips the last four characters, ".tmp": ".../apk/installer.apk.tmp" becomes
                    // ".../apk/installer.apk", which is the path sent as the Result data.
                    String newApk = apkPath.substring(0, apkPath.length() - 4);
                    FileUtil.renameFile(apkPath, newApk);
                    result.setData(newApk);
                    Message msg = Message.obtain();
                    msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.NEW_APP_DOWNLOADED);
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    //获取版本信息
    public static VersionInfo getVersionInfo(Context mContext) {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            if (info != null) {
                VersionInfo versionInfo = new VersionInfo();
                versionInfo.setVersionCode(info.versionCode);
                versionInfo.setVersionName(info.versionName);
                return versionInfo;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached when the package lookup throws or returns null, so callers must handle a null
        // VersionInfo.
        return null;
    }
}
