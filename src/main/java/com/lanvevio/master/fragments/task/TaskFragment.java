/*
 * Runs the home task screen: a rotating advert banner, a paged pull-to-refresh list of open tasks
 * with an optional city filter, and a control that switches whether the account takes service
 * orders. Requests go out through TaskRequest and AccountManager, all given the static msgHandler,
 * whose handleMessage dispatches each reply by its what code to fill the banner, the list, the
 * city label or the service state. Two background threads handle timing: pollThread steps the
 * banner every three seconds, and timeoutThread reloads page 1 after AppConfig.refreshSeconds.
 * Each successful list reply schedules the next reload, so loads and timers form a cycle. The
 * handler and the login broadcast receiver are set up in onCreateView and released in
 * onDestroyView, and request calls pass whatever msgHandler holds at that moment.
 */
package com.lanvevio.master.fragments.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.LocationCityActivity;
import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.activities.SearchActivity;
import com.lanvevio.master.adapters.mediaViewAdapter.HomeImgAdapter;
import com.lanvevio.master.adapters.parentViewAdapter.TaskListAdapter;
import api.AccountManager;
import api.TaskRequest;
import app.config.ApiUrls;
import app.config.AppConfig;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.models.task.AdvertMinModel;
import com.lanvevio.master.models.task.TaskListModel;
import ui.MessageAlert;
import util.DateTextUtils;
import util.GpsCityConverter;
import util.LocationHelper;
import com.lanvevio.master.utils.FileUtil;
import com.lanvevio.master.views.ImageViewEx;
import com.google.android.material.imageview.ShapeableImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a MainActivity, because updateServiceState casts getActivity() to it when
 * service is switched on.
 */
public class TaskFragment extends Fragment {
    /**
     * Static, so it outlives any one instance: onCreateView builds it only while it is null, and
     * onDestroyView sets it back to null. Its handleMessage works on the fields of the instance
     * that built it.
     */
    private static Handler msgHandler;

    /**
     * Gives other classes access to the shared handler; returns null before the first onCreateView
     * and after onDestroyView.
     */
    public static Handler getHandlerInstance() {
        return msgHandler;
    }

    private ViewPager adPager;
    private HomeImgAdapter adAdapter;
    /**
     * Held by the poll thread around each sleep and page step; no other code here locks on it.
     */
    private static Object syncLock = new Object(); // 线程同步变量
    private Thread pollThread; // 轮询线程
    /**
     * Written on the poll thread and read in the runnable it posts to the main thread; wraps to 0
     * at the adapter count.
     */
    private int currentPage = 0; // 当前广告位置
    /**
     * Set when the user starts dragging the banner; the poll thread clears it and skips a step so
     * an automatic switch does not follow a manual swipe at once.
     */
    private boolean userScrolling = false; // 用户手动拖动广告
    // 列表相关
    private RecyclerView taskListView;
    private TaskListAdapter taskAdapter;
    private static Object refreshLock = new Object(); // 线程同步
    /**
     * One-shot timer thread; each scheduleAutoRefresh replaces it with a new one.
     */
    private Thread timeoutThread; // 自动刷新线程
    /**
     * Number of the last page requested. Callers reset it to 0 and loadTaskPage increments it
     * before sending, so a fresh load asks for page 1. The list reply checks pageIndex == 1 to
     * decide whether to replace or append.
     */
    private int pageIndex = 0; // 当前加载页数
    private boolean needReload = true;
    private SwipeRefreshLayout refreshLayout;
    private TextView waitText;
    // 搜索栏和地址栏
    private ViewGroup searchLayout;
    private ViewGroup cityLayout;
    private TextView serviceAddrText; // 服务地址
    // 切换服务
    private AppCompatButton workingButton;
    private ShapeableImageView styleButton; // 接服务状态图标
    // 动画相关设置
    private final float fadeAlphaMin = 0.3F;
    private final float fadeAlphaMax = 1.0F;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    /**
     * While true, the end of each fade starts the opposite one, so the blink never stops by
     * itself.
     */
    private boolean blinking = false;
    // 接收登录广播
    private BroadcastReceiver loginReceiver;
    // GPS定位相关
    private LocationHelper locationHelper;
    /**
     * Null means no city filter, and loadTaskPage then asks for the unfiltered list. It is set by
     * the city picker result, a GPS_ADDRESS reply or an ACCOUNT_CUR_CITY reply.
     */
    private CityAllMode city; // 当前城市信息
    // 是否已激活
    private boolean resumed = false;

    public TaskFragment() {
        super();
    }

    /**
     * 绑定控件
     */
    private void bindViews(View contentView) {
        // onCreateView calls this first, so these fields and the two animations exist before any
        // listener or updateServiceState can use them.
        taskListView = contentView.findViewById(R.id.listTask); // 列表
        refreshLayout = contentView.findViewById(R.id.srWaitGrab); // 刷新布局
        waitText = contentView.findViewById(R.id.tvWait); // 显示等待提示
        serviceAddrText = contentView.findViewById(R.id.tvServiceAddr); // 当前城市
        searchLayout = contentView.findViewById(R.id.layoutSearch); // 搜索栏布局
        workingButton = contentView.findViewById(R.id.btnWorking); // 切换按钮
        styleButton = contentView.findViewById(R.id.btnStyle); // 切换图标
        adPager = contentView.findViewById(R.id.viewPagerAds); // 广告显示
        cityLayout = contentView.findViewById(R.id.layoutCity); // 城市定位按钮

        // 初始化动画
        initAnimations();
    }

    /**
     * 加载公告信息
     */
    private void loadNotice() {
        // The reply comes back to msgHandler as HOME_ADVERT, which shows the banner and caches the
        // raw data.
        TaskRequest request = new TaskRequest(getActivity());
        request.setHandler(msgHandler);
        request.getHomeAdvert("B0");
    }

    /**
     * 重新启动轮询线程
     */
    private void restartPollers() {
        // Disabling sets pollThread to null, so the enable call that follows always starts a new
        // thread, even if the old one has not exited yet.
        updatePollingThread(false);
        updatePollingThread(true);
    }

    /**
     * 开关轮询
     */
    private void updatePollingThread(boolean enable) {
        if (enable) {
            // An existing thread is kept only while it is alive and has no interrupt flag set.
            if (pollThread != null && pollThread.isAlive() && !pollThread.isInterrupted()) {
                return;
            }
            pollThread = null;
            pollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends only through an interrupt, caught either during the sleep or
                    // at this check.
                    while (!Thread.currentThread().isInterrupted()) {
                        // A drag seen here is cleared and the loop restarts, so the next step
                        // still waits a full sleep.
                        if (userScrolling) {
                            userScrolling = false;
                            continue;
                        }

                        synchronized (syncLock) {
                            try {
                                // Three-second interval between banner steps.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                // Thread.sleep clears the interrupt flag when it throws, so the
                                // flag is set again before the loop is left.
                                e.printStackTrace();
                                // 线程被中断，结束轮询
                                Thread.currentThread().interrupt();
                                break;
                            }

                            // 用户手动拖动页面，则不处理
                            if (userScrolling) {
                                userScrolling = false;
                                continue;
                            }

                            // The banner advances only once AccountManager.initialized is set;
                            // until then the loop just sleeps again.
                            if (AccountManager.initialized) {
                                // Wraps around. With 3 images the pages go 1, 2, 0, 1, and so on.
                                // With an empty adapter, getCount() is 0, so currentPage goes to 1
                                // and is reset to 0 at once.
                                currentPage++;
                                if (currentPage >= adAdapter.getCount()) {
                                    currentPage = 0;
                                }
                                if (msgHandler != null) {
                                    // The page switch touches a view, so it is posted to the
                                    // main-thread handler. While the handler is null, for example
                                    // after onDestroyView, the step is skipped.
                                    msgHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adPager.setCurrentItem(currentPage);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
            pollThread.start();
        } else {
            // The interrupt wakes the poller from its sleep and ends its loop; the field is
            // cleared whether or not a thread was running.
            if (pollThread != null && pollThread.isAlive()) {
                pollThread.interrupt();
            }
            pollThread = null;
        }
    }

    /**
     * 设置数据
     *
     * @param adverts
     */
    private void showAdverts(List<AdvertMinModel> adverts) {
        // A null or empty list leaves the current banner and poller as they are, so the cached
        // adverts stay on screen.
        if (adverts != null && adverts.size() > 0) {
            // The old images are replaced by a new list, not merged with it.
            adAdapter.clearImages();
            List<ImageViewEx> imageViews = new ArrayList<>();
            for (int i = 0; i < adverts.size(); i++) {
                // Only adverts whose expiry gives a negative getTimeDifference get an image; the
                // rest are skipped, so the banner can have fewer pages than adverts.
                if (DateTextUtils.getTimeDifference(adverts.get(i).getExpires()) < 0) {
                    ImageViewEx imageView = new ImageViewEx(getContext());
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // A local drawable shows until loadImage finishes; loadImage gets two more
                    // drawables for its other outcomes.
                    imageView.showResource(R.drawable.img_test_poster);
                    String iconUrl = ApiUrls.buildFullUrl("anjia", adverts.get(i).getIcon(), "!origin");
                    imageView.loadImage(iconUrl, "origin",
                            R.drawable.ic_common_img_not_520px, R.drawable.ic_common_img_error_520px);
                    // A tap opens nothing; it only clears needReload.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 公告不做点击处理
                            if (needReload) {
                                needReload = false;
                            }
                        }
                    });
                    imageViews.add(imageView);
                }
            }
            adAdapter.setImages(imageViews);
            adAdapter.notifyDataSetChanged();
            // The restart gives a fresh three-second interval. currentPage is not reset: if it is
            // past the new count, the next step wraps it to 0.
            restartPollers();
        }
    }

    /**
     * 初始化动画设置
     */
    private void initAnimations() {
        // Each fade lasts one second and starts the other one when it ends, so while blinking the
        // icon pulses with a two-second period.
        fadeIn = new AlphaAnimation(fadeAlphaMin, fadeAlphaMax);
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checked at the end of every fade, so setting blinking to false stops the chain
                // after the current fade.
                if (blinking) {
                    styleButton.clearAnimation();
                    styleButton.startAnimation(fadeOut);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeOut = new AlphaAnimation(fadeAlphaMax, fadeAlphaMin);
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (blinking) {
                    styleButton.clearAnimation();
                    styleButton.startAnimation(fadeIn);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 更新接服务状态
     *
     * @param onService 接单状态
     */
    public void updateServiceState(boolean onService) {
        // On: the switch button hides, the icon shows and blinks, and MainActivity's location
        // service starts.
        if (onService) {
            blinking = true;
            // The reset rewinds fadeIn, so a repeated call restarts the blink from the dim end.
            fadeIn.reset();
            styleButton.startAnimation(fadeIn);
            workingButton.setVisibility(View.GONE);
            styleButton.setVisibility(View.VISIBLE);
            ((MainActivity) getActivity()).startLocationService();
        } else {
            // Off: the button returns and the icon hides. blinking is cleared before
            // clearAnimation so that no end callback chains another fade.
            workingButton.setVisibility(View.VISIBLE);
            styleButton.setVisibility(View.GONE);
            blinking = false;
            styleButton.clearAnimation();
        }
    }

    /**
     * 手动结束登录后的操作
     */
    private void logoutOrLogin() {
        // When MainActivity's handler exists, logout is handed to it as an ACCOUNT_LOG_OUT message
        // that carries a Result with status 1. Otherwise the fragment unbinds push, clears the
        // account and sends the login refresh broadcast itself, which the receiver registered in
        // onCreateView handles.
        if (MainActivity.getMainHandler() != null) {
            Result result = new Result();
            result.setStatus(1);
            Message msg = Message.obtain(); // 在MainActivity处理消息
            msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOG_OUT);
            msg.obj = result;
            MainActivity.getMainHandler().sendMessage(msg);
        } else {
            // 手动结束
            AccountManager accountManager = new AccountManager(getActivity());
            // 解除推送绑定
            accountManager.unbindBaiduPush();
            accountManager.clearAccount();
            // 更新登录状态
            Intent intent = new Intent("COM.BOBO.MASTER.LOGIN.REFRESH");
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * 自动更新任务列表
     */
    private void scheduleAutoRefresh() {
        // Interrupting the previous timer means only the newest schedule can fire. An interrupted
        // thread either leaves through the catch, or fails the isInterrupted check below if the
        // interrupt lands after its sleep.
        if (timeoutThread != null && !timeoutThread.isInterrupted()) {
            timeoutThread.interrupt();
        }
        timeoutThread = null;
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ON_WORK handler sets AppConfig.refreshSeconds to 20 while taking orders
                    // and 60 otherwise, so the list refreshes after 20 s or 60 s.
                    Thread.sleep(AppConfig.refreshSeconds * 1000);
                    // 自动更新任务列表
                    if (resumed && !Thread.currentThread().isInterrupted() && msgHandler != null) {
                        // Posted to the main thread because loadTaskPage reads a view and the
                        // reply updates the adapter.
                        msgHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again when the runnable runs; the reload starts at page
                                // 1 because pageIndex is reset before loadTaskPage increments it.
                                if (AccountManager.initialized) {
                                    pageIndex = 0;
                                    loadTaskPage();
                                }
                            }
                        });
                    }
                    // Cleared only when the wait ran its full length; the interrupted path skips
                    // this line.
                    timeoutThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timeoutThread.start();
    }

    /**
     * 写入缓存文件
     *
     * @param key  键名
     * @param data 缓存数据
     */
    private void saveCache(String key, String data) {
        // Null or blank data is not written, so an empty reply never overwrites the last cache.
        // With key "adverts" the path is the cache directory, a separator, then CACHE_DATAadverts.
        if (data != null && data.trim().length() > 0) {
            FileUtil.writeFileToFilesDir(getContext(), getContext().getCacheDir() + File.separator + "CACHE_DATA" + key,
                    data);
        }
    }

    /**
     * 读取缓存文件
     *
     * @param key 键名
     * @return 缓存数据
     */
    public String readCache(String key) {
        // Reads the same path saveCache writes; onCreateView checks the result for null before
        // parsing it.
        return FileUtil.readFileFromFilesDir(getContext(), getContext().getCacheDir()
                + File.separator + "CACHE_DATA" + key);
    }

    /**
     * 加载服务任务
     */
    public void loadTaskPage() {
        // With no logged-in account nothing is sent and pageIndex stays the same. Otherwise pages
        // are 20 items each: after a reset the calls ask for page 1, then 2, 3 and so on.
        if (AccountManager.accountModel != null) {
            pageIndex++;
            TaskRequest taskRequest = new TaskRequest(getActivity());
            taskRequest.setHandler(msgHandler);
            // The city code narrows the request only when a city has been chosen or found.
            if (city == null) {
                // 不限城市的任务单
                taskRequest.getAirTaskList(pageIndex + "", "20");
            } else {
                // 指定城市的任务单
                taskRequest.getAirTaskListByCity(pageIndex + "",
                        "20", city.getCode());
            }
            // The current city is fetched from the account's location code only while the address
            // label is blank. Its ACCOUNT_CUR_CITY reply sets city, which filters later page
            // loads.
            if (DateTextUtils.isBlank(this.serviceAddrText.getText().toString())) {
                // 获取服务地址
                AccountManager accountManager = new AccountManager(getContext());
                accountManager.setHandler(msgHandler);
                accountManager.sendCurCity(AccountManager.accountModel.getLocationcode());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the request code cityLayout uses to open the city picker. A chosen city replaces
        // the filter and reloads from page 1.
        if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Reads the CityAllMode serialized under "model"; a null extra keeps the previous
                // city and skips the reload.
                city = (CityAllMode) data.getSerializableExtra("model");
                if (city != null) {
                    serviceAddrText.setText(city.getCity());
                    // 重新加载任务列表
                    pageIndex = 0;
                    loadTaskPage();
                }
            }
        }
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.fragment_task, container, false);
        // 绑定界面相关资源
        bindViews(contentView);

        // 注册广播接收登录状态结束时操作
        IntentFilter intentFilter = new IntentFilter();
        // The same action string that logoutOrLogin broadcasts.
        intentFilter.addAction("COM.BOBO.MASTER.LOGIN.REFRESH");
        // 监听登录状态刷新
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The list is cleared only if no account exists when the broadcast arrives;
                // otherwise it is left as it is.
                if (AccountManager.accountModel == null) {
                    // 未登录时清空列表
                    taskAdapter.clearItems();
                    taskAdapter.notifyDataSetChanged();
                }
            }
        };
        // Registered on the activity and unregistered in onDestroyView.
        getActivity().registerReceiver(loginReceiver, intentFilter);

        // 设置高度
        adPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams params = adPager.getLayoutParams();
                        // Keeps the banner at a 400:128 aspect ratio, e.g. a width of 1080 px
                        // gives 1080 * 128 / 400 = 345 px with integer division. This listener
                        // runs on every layout pass; it sets the height only when it changes,
                        // since each set asks for another layout pass.
                        int height = adPager.getWidth() * 128 / 400;
                        if (params.height != height) {
                            params.height = height;
                            adPager.setLayoutParams(params);
                        }
                    }
                }
        );
        // 轮播图片
        adAdapter = new HomeImgAdapter(getContext(), true);
        // The adapter must be set before the cached adverts below are shown, because showAdverts
        // fills adAdapter.
        adPager.setAdapter(adAdapter);

        // 显示缓存数据
        String cacheAdvert = readCache("adverts");
        // Cached adverts from an earlier HOME_ADVERT reply show at once, before loadNotice's
        // request at the end of this method returns. A parse failure is ignored. If the poller
        // this starts steps before msgHandler is created below, its null check skips the switch.
        if (cacheAdvert != null) {
            try {
                List<AdvertMinModel> advertList =
                        com.alibaba.fastjson.JSON.parseArray(cacheAdvert, AdvertMinModel.class);
                showAdverts(advertList);
            } catch (Exception e) {
            }
        }

        // 显示接单列表
        taskAdapter = new TaskListAdapter(this);
        taskListView.setAdapter(taskAdapter);
        // 设置刷新颜色
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1. With no account the spinner is stopped
                // here, because no request is sent whose reply would stop it.
                if (AccountManager.accountModel != null) {
                    // 加载任务
                    pageIndex = 0;
                    loadTaskPage();
                } else {
                    MessageAlert.showMessageFor(getActivity(), getString(R.string.please_login),
                            2000L);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // 增加滑动事件
        adPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the start of a drag is flagged; settling and idle states are ignored.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }
        });

        // 搜索栏点击事件
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on tap so a double tap opens only one search screen; onResume enables
                // it again.
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // 地址栏点击事件
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onResume, for the same reason as the search bar.
                v.setEnabled(false);
                // 定位城市
                if (AccountManager.accountModel != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LocationCityActivity.class);
                    intent.putExtra("curCity", city);
                    startActivityForResult(intent, 202);
                } else {
                    // Re-enabled at once because no screen opens here, so onResume will not run to
                    // restore it.
                    v.setEnabled(true);
                    MessageAlert.showMessageFor(getActivity(), getString(R.string.please_login),
                            2000L);
                }
            }
        });

        // 样式图标
        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the blinking icon sends the on-work switch without the auth and GPS
                // checks the button path makes; the ON_WORK reply sets the new state.
                if (AccountManager.accountModel == null) {
                    MessageAlert.showMessageFor(getActivity(), "请先登录", 2000L);
                    return;
                }

                // 切换接服务状态
                TaskRequest request = new TaskRequest(getActivity());
                request.setHandler(msgHandler);
                request.getOnWork();
            }
        });

        // 点击切换接服务
        workingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 接服务需要先进行实名认证
                AccountModel account = AccountManager.accountModel;
                // Checks run in order: account present, then real-name auth, then GPS enabled.
                if (account != null) {
                    if (!account.isAuthed()) {
                        MessageAlert.showMessageFor(getActivity(), getString(R.string.please_authed),
                                2000L);
                        return;
                    }

                    //判断是否正常打开GPS
                    if (LocationHelper.isGpsEnabled(getActivity())) {
                        // 切换接服务状态
                        TaskRequest request = new TaskRequest(getActivity());
                        request.setHandler(msgHandler);
                        request.getOnWork();

                        // 开启GPS位置定位
                        if (locationHelper == null) {
                            // The helper is stored in the field on first use; later taps bind and
                            // start it again.
                            locationHelper = LocationHelper.getInstance(getActivity());
                        }
                        locationHelper.bindHandler(MainActivity.getMainHandler());
                        locationHelper.startLocation(false);
                    } else {
                        // GPS没有开启
                        MessageAlert.showMessageFor(getActivity(), getString(R.string.please_GPS),
                                2000L);
                        // 是否是第一次打开定位
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                        if (preferences != null) {
                            // GPS_run defaults to 0, so location starts with true only when the
                            // key is missing or 0; no code here writes the key.
                            int run = preferences.getInt("GPS_run", 0);
                            if (run == 0) {
                                // start GPS
                                if (locationHelper == null) {
                                    locationHelper = LocationHelper.getInstance(getActivity());
                                }
                                locationHelper.bindHandler(MainActivity.getMainHandler());
                                locationHelper.startLocation(true);
                            }
                        }
                    }
                } else {
                    MessageAlert.showMessageFor(getActivity(), getString(R.string.please_login),
                            2000L);
                }
            }
        });

        // 创建Handler获取消息
        if (msgHandler == null) {
            // The no-argument Handler binds to the looper of the thread running onCreateView, the
            // main thread, so handleMessage and every posted runnable run on the UI thread.
            msgHandler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // 获取等待任务列表的消息
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.AIR_TASK_LIST)) {
                        // Stops the pull-to-refresh spinner for every list reply, whether it
                        // succeeded or not.
                        refreshLayout.setRefreshing(false);
                        Result result = (Result) msg.obj;
                        // Only a status-1 reply schedules the next auto refresh, so an error reply
                        // ends the refresh cycle until a later load succeeds or onResume schedules
                        // one.
                        if (result != null && result.getStatus() == 1) {
                            List<TaskListModel> tasks =
                                    com.alibaba.fastjson.JSON.parseArray(result.getData(), TaskListModel.class);
                            if (tasks != null && tasks.size() > 0) {
                                // pageIndex == 1 marks the reply to a fresh load, so the list is
                                // replaced. Later pages append and notify only the inserted range:
                                // 20 items added after 20 gives notifyItemRangeInserted(20, 20).
                                // updateLoadMore then gets the size of this page.
                                if (pageIndex == 1) {
                                    taskAdapter.setItems(tasks);
                                    taskAdapter.notifyDataSetChanged();
                                } else {
                                    taskAdapter.appendItems(tasks);
                                    taskAdapter.notifyItemRangeInserted(taskAdapter.getItemCount() - tasks.size(), tasks.size());
                                }

                                // 满页更新标识
                                taskAdapter.updateLoadMore(tasks.size());
                            } else {
                                // An empty page 1 clears the list. An empty later page leaves the
                                // items and skips updateLoadMore.
                                if (pageIndex == 1) {
                                    taskAdapter.clearItems();
                                    taskAdapter.notifyDataSetChanged();
                                }
                            }

                            // 有任务则不显示等待文字
                            if (taskAdapter.getItemCount() > 0) {
                                // The waiting text shows only when the list ends up with no items.
                                waitText.setVisibility(View.GONE);
                            } else {
                                waitText.setVisibility(View.VISIBLE);
                            }

                            // 规定时间后主动加载一次列表
                            scheduleAutoRefresh();
                        } else if (result != null && result.getStatus() == -1) {
                            // Status -1 is acted on only when the message contains the
                            // invalid-account text; the account is then logged out and a notice is
                            // shown. Other -1 replies show nothing.
                            if (result.getMessage().indexOf("非法账户") > -1) {
                                // 手动结束
                                logoutOrLogin();
                                MessageAlert.showMessageFor(getActivity(),
                                        "您已在其它设备登入，本设备将被强制退出！\n 如果不是您自己在其它设备进行登入操作，请及时联系平台进行冻结账号！",
                                        2000L);
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(getActivity(), result.getMessage(), 2000L);
                        }
                    }
                    // 登录刷新
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        // Resyncs the service icon with the account and reloads from page 1; does
                        // nothing when no account exists.
                        if (AccountManager.accountModel != null) {
                            pageIndex = 0;
                            updateServiceState(AccountManager.accountModel.isOnService());
                            // 加载任务单
                            loadTaskPage();
                        }
                    }
                    // 首页公告
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.HOME_ADVERT)) {
                        Result result = (Result) msg.obj;
                        // Data is shown and cached only when the result is non-empty; the cache is
                        // what onCreateView shows next time, before the request returns.
                        if (result != null && !result.isEmpty()) {
                            List<AdvertMinModel> advertList =
                                    com.alibaba.fastjson.JSON.parseArray(result.getData(), AdvertMinModel.class);
                            showAdverts(advertList);
                            saveCache("adverts", result.getData());
                        }
                    }
                    // 接单切换结果
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ON_WORK)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // The reply data gives the new state. The new refreshSeconds applies
                            // from the next scheduleAutoRefresh; a timer already sleeping keeps
                            // its old length.
                            if (DateTextUtils.toBoolean(result.getData())) {
                                AccountManager.accountModel.setOnService(true);
                                AppConfig.refreshSeconds = 20;
                            } else {
                                AccountManager.accountModel.setOnService(false);
                                AppConfig.refreshSeconds = 60;
                            }
                            updateServiceState(AccountManager.accountModel.isOnService());
                            MessageAlert.showMessageFor(getActivity(), result.getMessage(),
                                    800L);
                        }
                    }
                    // GPS地址
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GPS_ADDRESS)) {
                        Result result = (Result) msg.obj;
                        // A located city replaces the filter used by later page loads but does not
                        // reload the list itself.
                        if (result != null && result.getStatus() == 1) {
                            // 定位到的城市地址
                            city = GpsCityConverter.toCityModel(com.alibaba.fastjson.JSON.parseObject(result.getData(),
                                    GPSAddressModel.class));
                            if (city != null) {
                                serviceAddrText.setText(city.getCity());
                            }
                        }
                    }
                    // 当前城市
                    else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CUR_CITY)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            // Answers the sendCurCity request made by loadTaskPage while the label
                            // is blank; the city parsed here filters later loads.
                            city = com.alibaba.fastjson.JSON.parseObject(result.getData(), CityAllMode.class);
                            if (city != null) {
                                serviceAddrText.setText(city.getCity());
                            }
                        }
                    }
                }
            };
        }

        // 加载公告
        loadNotice();

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 关闭无限轮询线程
        if (pollThread != null && pollThread.isAlive()) {
            pollThread.interrupt();
            pollThread = null;
        }

        // 关闭自动刷新的线程
        if (timeoutThread != null && timeoutThread.isAlive()) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }

        if (msgHandler != null) {
            // removeCallbacksAndMessages(null) drops every pending message and post, including
            // queued banner switches and reloads. Nulling the static field makes the next
            // onCreateView build a new handler.
            msgHandler.removeCallbacksAndMessages(null);
            msgHandler = null;
        }

        // Paired with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing resumed and stopping the timer keeps reloads from firing while the fragment is
        // in the background; the banner poller keeps running.
        resumed = false;
        if (timeoutThread != null && timeoutThread.isAlive()) {
            timeoutThread.interrupt();
            timeoutThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复点击功能
        taskAdapter.setClickable(true);
        searchLayout.setEnabled(true);
        cityLayout.setEnabled(true);

        resumed = true;
        // Starts a new refresh timer each time the fragment comes back, replacing any pending one.
        scheduleAutoRefresh();

        // The service state is resynced only when GPS is on, so with GPS off the icon keeps its
        // last state.
        if (AccountManager.accountModel != null && LocationHelper.isGpsEnabled(getActivity())) {
            updateServiceState(AccountManager.accountModel.isOnService());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
