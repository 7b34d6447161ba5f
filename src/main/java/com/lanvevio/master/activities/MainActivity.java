/*
 * Hosts the app's main screen: a bottom navigation bar drives a ViewPager2 of tab pages that the
 * user cannot swipe, and a static Handler receives API replies by message code and updates the
 * static state held in AccountManager. onCreate sets the static appContext, prepares caches and
 * push notifications, asks about push once, starts the version check and location, then either
 * re-logs in the saved account or opens the password login screen. A successful relogin reloads
 * the task and new-order lists, starts location and messaging, and asks the mine and task fragment
 * handlers to refresh. A downloaded update passes a signer check before the system installer is
 * launched. onDestroy unregisters the tab broadcast receiver and drops the static handler with its
 * pending messages.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.BasicPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.pages.NavFragmentAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.models.account.LocalAccountModel;
import com.lanvevio.master.models.account.LocationModel;
import com.lanvevio.master.models.task.StatusConstModel;
import com.lanvevio.master.services.MessageService;
import com.lanvevio.master.utils.ApiClient;
import com.lanvevio.master.utils.AppUpdateUtil;
import com.lanvevio.master.utils.FileUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import api.AccountManager;
import api.MessageDb;
import api.TaskRequest;
import app.config.AppConfig;
import ui.MessageAlert;
import util.LocationHelper;
import util.LogStore;
import util.PermissionUtils;

public class MainActivity extends MyAppCompatActivity {

    /**
     * Shared by the whole process through getHandler and getMainHandler; it is built only while
     * null and is set back to null in onDestroy, so a later instance builds a fresh one bound to
     * itself.
     */
    public static Handler handler;
    /**
     * Holds the activity itself, not the application context; it is used to build the push dialog
     * and to start activities such as the news notice screen.
     */
    public static Context appContext;
    public BroadcastReceiver fragReceiver;
    /**
     * Set in onCreate only when a saved account exists; while it stays null the login screen is
     * opened, and the location callback skips relogin.
     */
    public AccountManager session = null;
    public LocationHelper locationService;
    /**
     * Each location callback replaces this with a new thread whose only job is to post the relogin
     * onto the handler.
     */
    public Thread locationThread;
    /**
     * Filled from the APP_VESION reply; the NEW_APP_DOWNLOADED branch does nothing while it is
     * null and reads its force-update flag.
     */
    public AppUpdateUtil.VersionInfo versionModel;
    /**
     * Loaded from the "personalize" preference, which is true when never written, and overwritten
     * after each successful relogin.
     */
    public static boolean personalize;

    public BottomNavigationView bottomNav;
    public ViewPager2 viewPager;

    /**
     * Must run after setContentView, since both views come from the activity_main layout.
     */
    public final void bindViews() {
        bottomNav = findViewById(R.id.navView);
        viewPager = findViewById(R.id.viewPager);
    }

    /**
     * True only when the file is an APK for this same package whose signer set equals the
     * installed app's. For example, installed signers {A} against archive {A} gives true, while
     * archive {A, B} or {B} gives false. A missing file, an unparsable archive, or an empty signer
     * list on either side gives false.
     */
    private boolean matchesInstalledSigner(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        // Reads the archive's manifest and signatures without installing it; null means the file
        // could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Set equality ignores the order of the signer arrays, so the same certificates listed
            // in a different order still match.
            return new HashSet<>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A file that fails the signer check is dropped without any message. When install permission
     * is still missing, this call only opens the unknown-sources settings page for this package
     * and does not start the install.
     */
    public void installApk(File file) {
        if (!matchesInstalledSigner(file)) {
            return;
        }
        // FileProvider looks up the authority package name plus ".fileProvider"; if the file lies
        // outside the paths that provider exposes, getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext().getPackageName() + ".fileProvider", file);
        // -1 means the permission is held, as that return value is read everywhere in this class.
        int result = PermissionUtils.indexOfFirstUnmetPermission(MainActivity.this, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        if (result != -1) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);//请求安装未知应用来源的权限
            intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
            appContext.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK starts the installer outside this task, and the read grant lets it open the
            // content URI that was built above.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");//此处Uri为FileProvider方式生成的
            MainActivity.this.startActivity(intent);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns null after onDestroy until another instance runs onCreate, so callers holding no
     * check may post to nothing.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * 清除已保存的账号，并通知登录界面刷新
     */
    public final void refreshLogin() {
        AccountManager user = new AccountManager(this);
        user.unbindBaiduPush();
        user.clearAccount();
        // Any receiver listening for this exact action string must change along with it.
        Intent intent = new Intent("COM.BOBO.MASTER.LOGIN.REFRESH");
        sendBroadcast(intent);
    }

    public final void startImClient() {
        // Builds the status cache once per process; without a loaded account model, the database
        // is keyed to "anonymous".
        if (AccountManager.statusCache == null) {
            MessageDb db = new MessageDb(this,
                    AccountManager.accountModel != null
                            ? AccountManager.accountModel.getMsgUser()
                            : "anonymous");
            AccountManager.statusCache = db;
            db.dispose();
        }
    }

    /**
     * The camera permission reply under 34 starts a scan, and the scan's result returns under 1 to
     * onActivityResult.
     */
    public final int cameraRequestCode = 34;
    public final int scanRequestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying data are read; a scan with an empty original value
        // shows no toast.
        if ((resultCode == Activity.RESULT_OK) && (null != data)) {
            if (requestCode == scanRequestCode) {
                HmsScan obj = data.getParcelableExtra(ScanUtil.RESULT);
                if (!TextUtils.isEmpty(obj.getOriginalValue())) {
                    Toast.makeText(this, obj.getOriginalValue(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppConfig.initPaths(this);
        bindViews();

        // The newest MainActivity instance becomes appContext, so a recreated one (e.g. after a
        // rotation) replaces the destroyed one.
        appContext = MainActivity.this;

        // Static, so it is kept when the activity is recreated and built only on the first
        // creation in the process.
        if (AccountManager.infoCache == null) {
            AccountManager.infoCache = new MessageDb(appContext);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        personalize = preferences.getBoolean("personalize", true);

        initPush();//启用百度推送
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (null != preferences) {
            // Push states: 0 means not yet asked and shows the dialog; 1 or 2 start LogStore; -1,
            // the declined value, matches no case and does nothing. Tapping the open button writes
            // 2, so the next launch takes the 2 path without asking.
            int push = preferences.getInt("Baidu_Push", 0);
            switch (push) {
                case 1:
                case 2:
                    LogStore.get(getMainContext()).start();
                    break;
                case 0:
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle(R.string.push_tips);
                    builder.setMessage(R.string.push_tips_detail);
                    // Not cancelable, so the user must pick a button; leaving the preference at 0
                    // would show the dialog again on the next launch.
                    builder.setCancelable(false);
                    builder.setNeutralButton(R.string.push_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getAppContext());
                            SharedPreferences.Editor e = pref.edit();
                            e.putInt("Baidu_Push", 2);
                            // commit writes synchronously, so the choice is on disk before
                            // LogStore starts.
                            e.commit();
                            LogStore.get(getMainContext()).start();
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.un_wanted, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getAppContext());
                            SharedPreferences.Editor e = pref.edit();
                            e.putInt("Baidu_Push", -1);
                            e.commit();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;
            }
        }

        FileUtil.clearExternalCache(this);

        LogStore.instance = LogStore.create(getApplicationContext());

        // Maps each menu item to a page. Returning false means the bar does not mark the tapped
        // item itself; the checked state is set by the page-change callback registered below.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_task:
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.navigation_worker_order:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.navigation_news:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.navigation_notice:
                        viewPager.setCurrentItem(3, false);
                        break;
                    case R.id.navigation_mine:
                        viewPager.setCurrentItem(4, false);
                        break;
                }
                return false;
            }
        });
        if (handler == null) {
            // Built with the default constructor, so it is bound to the looper of the thread
            // running onCreate, the main thread, and every branch below runs there.
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // A status of 1 replaces the static account; any other status shows the server
                    // message for 2000 ms. A null or empty result is ignored.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_RELOGIN)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            if (!result.isEmpty()) {
                                if (result.getStatus() == 1) {
                                    AccountManager.accountModel = JSON.parseObject(result.getData(), AccountModel.class);
                                    // The local copy is derived before saveAccount, so the saved
                                    // account matches the freshly parsed model.
                                    AccountManager.localAccount = AccountManager.accountModel.toLocal();
                                    AccountManager accountManager = new AccountManager(MainActivity.this);
                                    accountManager.saveAccount();
                                    personalize = AccountManager.accountModel.isPersonalize();
                                    PreferenceManager
                                            .getDefaultSharedPreferences(MainActivity.this).edit()
                                            .putBoolean("personalize", AccountManager.accountModel.isPersonalize()).commit();
                                    // These calls come after accountModel is set, because each
                                    // checks it or reads its message user and would otherwise do
                                    // nothing.
                                    loadTaskList();//重载任务列表
                                    loadWaitOrders();//重载新单列表
                                    startLocationService();//启动定位服务
                                    startImClient();
                                    // A fragment that has not been created yet has no handler,
                                    // hence the null checks before asking it to refresh.
                                    Handler mineFragHandler = MineFragment.getHandlerInstance();
                                    if (mineFragHandler != null) {
                                        mineFragHandler.sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                                    }
                                    Handler taskFragHandler = TaskFragment.getHandlerInstance();
                                    if (taskFragHandler != null) {
                                        taskFragHandler.sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                                    }
                                } else {
                                    MessageAlert.showMessageFor(MainActivity.this, result.getMessage(), 2000L);
                                }
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.STATUS_CONST)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                // Any status other than 1 leaves the previous status constants in
                                // place.
                                AccountManager.statusConst = JSON.parseObject(result.getData(), StatusConstModel.class);
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GPS_ADDRESS)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                GPSAddressModel model = JSON.parseObject(result.getData(), GPSAddressModel.class);
                                if (model != null) {
                                    if (AccountManager.accountModel != null) {
                                        AccountManager session = new AccountManager(MainActivity.this);
                                        session.setHandler(getHandler());
                                        // With an account loaded, the city code is updated first;
                                        // then, if the worker is off service or lacks location
                                        // permission, a quick locate runs, otherwise the
                                        // coordinates from this reply are uploaded directly.
                                        session.modifyLocationCity(model, model.getCode());
                                        if (!AccountManager.accountModel.isOnService()
                                                || !LocationHelper.hasLocationPermission(MainActivity.this)) {
                                            locationService.quickLocate();//快捷定位，修改城市代码
                                        } else {
                                            LocationModel location = new LocationModel();
                                            location.setLat(model.getlAT());
                                            location.setLng(model.getlNG());
                                            session.uploadLocation(location, "");//上传快捷定位
                                        }
                                    } else {
                                        // Without an account, the raw reply JSON is stored under
                                        // "GPSAddress" instead.
                                        SharedPreferences preferences = PreferenceManager
                                                .getDefaultSharedPreferences(getAppContext());
                                        SharedPreferences.Editor e = preferences.edit();
                                        e.putString("GPSAddress", result.getData());
                                        e.commit();
                                    }
                                }
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.APP_VESION)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                versionModel = JSON.parseObject(result.getData(), AppUpdateUtil.VersionInfo.class);
                                // Any difference in version code shows the prompt: installed 12
                                // against server 12 shows nothing, while 13 or 11 shows it.
                                if (versionModel != null
                                        && versionModel.getVersionCode() != AppUpdateUtil.getVersionInfo(MainActivity.this).getVersionCode()) {
                                    SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    dialog.setContentText(MainActivity.this.getString(R.string.app_version_download));
                                    dialog.setConfirmButton(R.string.confirm, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // The download URL is the base URL plus the label, and
                                            // its completion comes back to this handler as
                                            // NEW_APP_DOWNLOADED.
                                            AppUpdateUtil.downloadApk(MainActivity.this, AppConfig.baseUrl + versionModel.getLabel(), getHandler());
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.NEW_APP_DOWNLOADED)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            if (result.getStatus() == 1 && versionModel != null) {
                                // A forced update installs straight away; otherwise the user
                                // confirms first. The result data is the path of the downloaded
                                // file.
                                if (versionModel.isForceUpdate()) {
                                    File file = new File(result.getData());
                                    installApk(file);
                                } else {
                                    SweetAlertDialog dialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    dialog.setContentText(MainActivity.this.getString(R.string.app_version_install));
                                    dialog.setConfirmButton(R.string.confirm, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            File file = new File(result.getData());
                                            installApk(file);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MODIFY_LOCATION_CITY_CODE)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            // The reply status is read, but no branch acts on it.
                            result.getStatus();
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOG_OUT)) {
                        Result result = (Result) msg.obj;
                        if (result != null) {
                            if (result.getStatus() == 1) {
                                // Only a successful logout clears the account; a failed one leaves
                                // it in place.
                                refreshLogin();//清除用户账号与密码，使登录界面可用户输入
                            }
                        }
                    }
                }
            };

        }
        // 检查新版本：回复以APP_VESION交给handler，请求失败时不提示
        new ApiClient(this).getRawWithFallback(AppConfig.versionUrl + "1", "", handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.APP_VESION), true);
        if (preferences != null) {
            if (locationService == null) {
                locationService = LocationHelper.getInstance(this);
            }
            //定位获取地址信息
            if (!LocationHelper.hasLocationPermission(MainActivity.this)) {
                //如果授权被拒
                if (preferences.getInt("GPS_run", 0) == 0) {
                    locationService.setHandler(handler);
                }
            } else {
                //如果授权通过
                locationService.setHandler(handler);
                locationService.start(true);
            }
        }

        // A "frag_index" extra in the "data" bundle picks the starting tab. -1, or a missing
        // value, leaves the default tab. The extra is used up here, so no resume applies it again.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            intent.removeExtra("data");
            if (bundle != null) {
                int fragIndex = bundle.getInt("frag_index", -1);
                if (fragIndex > -1) {
                    selectTab(fragIndex);
                }
            }
        }

        // Pages change only through the navigation bar or selectTab.
        viewPager.setUserInputEnabled(false);//禁止滑动
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the checked menu item in step with the page, which the navigation listener
                // leaves to this callback by returning false.
                bottomNav.getMenu().getItem(position).setChecked(true);
            }
        });

        NavFragmentAdapter adapter = new NavFragmentAdapter(this);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page created once loaded instead of being
        // destroyed when off screen.
        viewPager.setOffscreenPageLimit(adapter.getItemCount());

        fragReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with no index gives -1, which selectTab ignores.
                int fragIndex = intent.getIntExtra("frag_index", -1);
                selectTab(fragIndex);
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(fragReceiver, new IntentFilter("COM.BOBO.MASTER.SERVICE.MSG"));

        // isLoggedIn also loads the stored account into AccountManager.localAccount.
        if (isLoggedIn()) {
            session = new AccountManager(this);
            session.setHandler(handler);
        }

        // With both location permissions, relogin waits for a location fix and sends it as JSON;
        // otherwise a saved account re-logs in at once with an empty location.
        if (PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == -1
                && PermissionUtils.indexOfFirstUnmetPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == -1) {
            LocationHelper.LocationCallback updateCallback = new LocationHelper.LocationCallback() {
                @Override
                public void callback() {
                    if (session != null) {
                        LocationModel location = LocationHelper.getLastLocation();
                        locationThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!Thread.currentThread().isInterrupted()) {
                                    // The thread only posts; relogin itself runs on the handler's
                                    // main thread, so its reply arrives as ACCOUNT_RELOGIN on this
                                    // same handler.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Any exception from relogin is discarded, leaving
                                                // the screen as it was.
                                                session.relogin(JSON.toJSONString(location));
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        locationThread.start();
                    }
                }
            };
            LocationHelper.getInstance(this).requestLocation(true, updateCallback);
        } else {
            if (session != null) {
                session.relogin("");
            }
        }
        if (session == null) {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, MasterLoginPwdPageActivity.class);
            // The login result comes back to onActivityResult, which acts only on scanRequestCode.
            startActivityForResult(loginIntent, 0);
        }

        // Started on every creation of this activity.
        startService(new Intent(this, MessageService.class));

    }

    public static Context getMainContext() {
        return appContext;
    }

    public static Handler getMainHandler() {
        return handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(fragReceiver);
        if (handler != null) {
            // Drops queued replies so none reaches a destroyed activity; replies sent afterwards
            // find a null handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this flag is true only between onResume and onPause.
        AccountManager.initialized = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //判断permissions是否为空 grantResults是否为null
        if (permissions != null && permissions.length > 0
                || grantResults != null && grantResults.length > 0) {
            // A granted camera permission opens the scan UI for QR codes only, reporting back with
            // scanRequestCode.
            if (requestCode == cameraRequestCode) {
                if (permissions != null && grantResults != null && grantResults.length >= 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //调用免定义相机UI
                    ScanUtil.startScan(this, scanRequestCode, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE).create());
                }
            } else if (requestCode == 0) {
                //检测存储权限是否获得
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogStore.get(getMainContext()).start();
                } else {
                    Toast.makeText(this, "请先授予存储权限", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == LocationHelper.PERMISSION_REQUEST_CODE) {
                // Only a reply for coarse then fine location, in that order, is recorded.
                if (permissions.length != 2
                        || !Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])
                        || !Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[1])) {
                    return;
                }
                SharedPreferences preferences;
                preferences = PreferenceManager
                        .getDefaultSharedPreferences(this);
                SharedPreferences.Editor e = preferences.edit();
                // Equal results store 2 and differing results store -1: granted and granted gives
                // 2, denied and denied also gives 2, granted and denied gives -1.
                if (grantResults[0] == grantResults[1]) {
                    e.putInt("GPS_run", 2);
                } else {
                    e.putInt("GPS_run", -1);
                }
                e.commit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountManager.initialized = true;
        Handler handler = TaskFragment.getHandlerInstance();
        if (handler != null) {
            // The task list is refreshed on every resume, including the first one after onCreate.
            handler.sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
        }
        // onCreate has used up the tab extra, so a resume does not reopen the news notice screen.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                int fragIndex = bundle.getInt("frag_index", -1);
                if (fragIndex > -1) {
                    selectTab(fragIndex);
                }
            }
        }
    }

    public final boolean isLoggedIn() {
        //判断用户登录状态
        AccountManager user = new AccountManager(this);
        // Reads the saved account as a side effect; a missing or empty account counts as logged
        // out.
        user.loadAccount();
        LocalAccountModel localAccount = AccountManager.localAccount;
        return localAccount != null && !localAccount.isEmpty();
    }

    public final void selectTab(int fragIndex) {
        // Negative indices are ignored. With five menu items, 4 shows the mine page, 5 or more
        // returns, and 3 opens the news notice activity instead of a page.
        if (fragIndex > -1) {
            // Index 3 opens a separate activity instead of a pager page. Indices beyond the menu
            // size are ignored.
            if (fragIndex >= bottomNav.getMenu().size()) {
                return;
            } else if (fragIndex == 3) {
                Intent intent = new Intent();
                intent.setClass(appContext, NewsNoticeActivity.class);
                startActivity(intent);
            } else {
                bottomNav.getMenu().getItem(fragIndex).setChecked(true);
                viewPager.setCurrentItem(fragIndex, false);
            }
        }
    }

    /**
     * 账号已加载时，按在线服务状态启动定位
     */
    public void startLocationService() {
        if (AccountManager.accountModel != null) {
            if (locationService == null) {
                locationService = LocationHelper.getInstance(this);
            }
            // The handler is attached before start, so location replies reach the GPS_ADDRESS
            // branch.
            locationService.setHandler(handler);
            // The account's on-service flag decides how location is started.
            locationService.start(AccountManager.accountModel.isOnService());

        }
    }

    public final void loadTaskList() {
        if (AccountManager.accountModel != null) {
            TaskRequest request = new TaskRequest(TaskFragment.getHandlerInstance());
            // Loads page 1 with 20 items into the task fragment's handler, which may be null if
            // that fragment is not yet created.
            request.getAirTaskList("1", "20");
        }
    }

    public final void loadWaitOrders() {
        if (AccountManager.accountModel != null) {
            //重载新单列表
            TaskRequest request = new TaskRequest(LookforWaitCompleteFragment.getListHandler());
            // Loads page 1 of 20 orders in the WaitTake state for the new-order page, then asks
            // for the status constants, whose reply is parsed in this activity's STATUS_CONST
            // branch.
            request.getTaskList("1", "20", "WaitTake");
            request.getStatusConst(handler);
        }
    }

    public final void initPush() {
        // Runs on every creation, before the push consent preference is checked.
        PushManager.setDefaultNotificationBuilder(this, new BasicPushNotificationBuilder());
    }

}
