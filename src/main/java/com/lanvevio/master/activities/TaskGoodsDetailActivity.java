/*
 * Shows one goods item: it requests the item by the id passed in the intent, and a main-thread
 * handler receives the reply and parses it into a GoodsModel. It then fills the attribute list,
 * loads the description page in a WebView, and binds the text, images and first evaluation. The
 * images go into a ViewPager that a background thread advances every six seconds by posting page
 * changes back through the same handler. The handler and the goods field are the shared state:
 * goods must be parsed before the WebView and text are set. Destroying the activity stops the
 * thread and drops the handler, so no late page change is posted.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.TaskGoodsDetailImgLabelListAdapter;
import com.lanvevio.master.adapters.mediaViewAdapter.GoodsImgAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.task.GoodsModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import api.TaskRequest;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.WeakCache;
import ui.MessageAlert;

public class TaskGoodsDetailActivity extends MyAppCompatActivity {

    public ImageViewEx userIcon;
    public TextView titleText,loadingText,factoryNameText,factoryAddrText,loadErrorText,
            keyWordsText,priceText,saleCountText,onSale1Text,onSale2Text,
            sendIntegralText,noEvaluateText,userNickText,rgbEvText,evContentText;

    public ViewGroup moreEvaluateLayout,evaluateLayout,factoryLayout,listStandardLayout;

    public RatingBar ratingBar;

    public WebView webView;

    public ViewPager viewPager;
    public Handler handler;
    public ImageButton backButton;

    /**
     * Set only by the handler after a reply with status 1 and null until then; bindGoods skips its
     * work while it is null, and setupWebView needs it set.
     */
    public GoodsModel goods;

    public RecyclerView standardList;

    public GoodsImgAdapter imgAdapter;
    public Thread autoPlayThread;
    /**
     * Index of the page the auto-play thread last chose; it is written on the background thread
     * and read on the main thread when the posted page change runs.
     */
    public int currentPage = 0;
    /**
     * Static, so it is one monitor for every instance of this activity; each auto-play thread
     * sleeps while holding it, so at most one of them is in its six-second wait at a time.
     */
    public static Object lock = new Object();
    //为true时跳过一次自动翻页
    public boolean skipSwitch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_goods_detail);

        bindViews();

        Intent jumpIntent = getIntent();
        String goodsId = jumpIntent.getStringExtra("id");

        // Final so the handler below can fill it once the goods reply arrives.
        final TaskGoodsDetailImgLabelListAdapter labelAdapter = new TaskGoodsDetailImgLabelListAdapter(this);
        standardList.setAdapter(labelAdapter);

        imgAdapter = new GoodsImgAdapter(this,false);
        viewPager.setAdapter(imgAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingText.setVisibility(View.VISIBLE);
                loadErrorText.setVisibility(View.GONE);
                webView.reload();
            }
        });

        // Built without a Looper argument inside onCreate, so it is bound to the main thread's
        // looper; the reply message and the posted page changes both run on the UI thread.
        if(handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Only the goods-detail message is handled, and other what codes have no
                    // effect. A null result does nothing, and a non-null one with any status other
                    // than 1 shows its message for 2000 ms.
                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GOODS_DETAIL)) {
                        Result goodsResult = (Result)msg.obj;
                        if(goodsResult != null && goodsResult.getStatus() == 1) {
                            goods = JSON.parseObject(goodsResult.getData(),GoodsModel.class);
                            setupWebView();
                            // Attribute binding is guarded on its own: if it throws, an error
                            // dialog is shown, but the rest of the goods data is still bound
                            // below.
                            try {
                                labelAdapter.setGoodsAttrs(goods.getAttr());
                                // Reports the adapter's whole current range, from position 0, as
                                // inserted.
                                labelAdapter.notifyItemRangeInserted(0,labelAdapter.getItemCount());
                            }
                            catch (Exception e) {
                                new SweetAlertDialog(TaskGoodsDetailActivity.this,SweetAlertDialog.ERROR_TYPE)
                                        .setContentText(getResources().getString(R.string.response_format_error))
                                        .show();
                            }
                            bindGoods();
                        }
                        else if(goodsResult != null) {
                            MessageAlert.showMessageFor(TaskGoodsDetailActivity.this,goodsResult.getMessage(),2000L);
                        }
                    }
                }
            };
        }

        // The request is sent after the handler exists, so the reply has a receiver.
        TaskRequest taskRequest = new TaskRequest(this);
        taskRequest.setHandler(handler);
        taskRequest.getGoodsDetail(goodsId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is stopped first. Clearing the handler then means a thread still finishing
        // its wait finds it null and posts nothing, and removeCallbacksAndMessages(null) drops any
        // page change already posted but not yet run.
        setAutoPlay(false);
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    /**
     * Rebuilds the carousel only for a non-empty list; a null or empty list leaves the current
     * pages as they are. Each image gets its own full-size view, and tapping it opens the picture
     * viewer at that image. The auto-play thread is then restarted so it counts over the new page
     * set.
     */
    public final void bindImages(final List<MediaCenterModel.MediaInfo> images) {
        if(images != null && images.size() > 0) {
            imgAdapter.clearImages();
            List<ImageViewEx> imgView = new ArrayList<>();
            ImageViewEx imageItem;
            for(int index = 0;index < images.size();index++) {
                imageItem = new ImageViewEx(this);
                imageItem.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
                imageItem.loadImage(ApiUrls.buildFullUrl("anjia",images.get(index).getValue(),"!poster"),
                    "poster",R.drawable.ic_common_img_not_520px,R.drawable.ic_common_img_error_520px);
                // Copied into a final local on each pass so each click listener keeps its own
                // image id.
                final long imageId = images.get(index).getId();
                imageItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //显示大图
                        Intent intent = new Intent();
                        intent.setClass(TaskGoodsDetailActivity.this,GeneralViewPictureActivity.class);
                        intent.putExtra("curId",imageId);
                        // The image list goes through WeakCache under "images" rather than in the
                        // intent; the tapped image's id is sent as "curId".
                        WeakCache.getInstance().put("images",images);
                        TaskGoodsDetailActivity.this.overridePendingTransition(
                                R.anim.bottom_pop_in_anim,
                                R.anim.bottom_pop_out_anim
                        );
                        startActivity(intent);
                    }
                });
                imgView.add(imageItem);
            }
            imgAdapter.setImages(imgView);
            imgAdapter.notifyDataSetChanged();
            restartAutoPlay();
        }
    }

    public final void bindViews() {
        userIcon = findViewById(R.id.ivUserIcon);
        titleText = findViewById(R.id.tvTitle);
        loadingText = findViewById(R.id.tvLoading);
        factoryNameText = findViewById(R.id.tvFactoryName);
        factoryAddrText = findViewById(R.id.tvFactoryAddr);
        loadErrorText = findViewById(R.id.tvLoadError);
        keyWordsText = findViewById(R.id.tvKeyWords);
        priceText = findViewById(R.id.tvPrice);
        saleCountText = findViewById(R.id.tvSaleCount);
        onSale1Text = findViewById(R.id.tvOnSale1);
        onSale2Text = findViewById(R.id.tvOnSale2);
        sendIntegralText = findViewById(R.id.tvSendIntegral);
        noEvaluateText = findViewById(R.id.tvNoEvaluate);
        userNickText = findViewById(R.id.tvUserNick);
        rgbEvText = findViewById(R.id.tvRgbEv);
        evContentText = findViewById(R.id.tvEvContent);
        backButton = findViewById(R.id.btnBack);
        moreEvaluateLayout = findViewById(R.id.layoutMoreEvaluate);
        evaluateLayout = findViewById(R.id.layoutEvaluate);
        factoryLayout = findViewById(R.id.layoutFactory);
        listStandardLayout = findViewById(R.id.layoutListStandard);
        ratingBar = findViewById(R.id.rgbGoods);
        webView = findViewById(R.id.webView);
        viewPager = findViewById(R.id.viewPager);
        standardList = findViewById(R.id.listStandard);
    }

    /**
     * Copies the parsed goods into the views. A missing name becomes an empty string, and a
     * missing factory, address, nick or content falls back to a resource text.
     */
    public final void bindGoods() {
        if(goods != null) {
            titleText.setText(goods.getName() != null ? goods.getName() : "");
            // The price is held in hundredths and shown with two decimals, so 12345 becomes
            // 123.45; String.format uses the default locale, so the decimal mark follows the
            // device.
            priceText.setText(String.format("%.2f",goods.getPrice() / 100.0f));
            factoryNameText.setText(goods.getFactory() != null ? goods.getFactory() : getString(R.string.no_factory_name));
            saleCountText.setText(goods.getSaleCount() + "");
            factoryAddrText.setText(goods.getAddress() != null ? goods.getAddress() : getString(R.string.no_factory_add));
            keyWordsText.setText(goods.getKeyWords());

            // Images are bound only when the list is present, and bindImages also ignores an empty
            // list.
            if(goods.getImgs() != null) {
                bindImages(goods.getImgs());
            }

            // With an evaluation, its overall rating drives both the bar and the numeric text;
            // without one, the evaluation block is hidden and the no-evaluation text is shown.
            if(goods.getEvaluate() != null) {
                evaluateLayout.setVisibility(View.VISIBLE);
                userIcon.loadImage(ApiUrls.buildFullUrl(
                    "anjia",
                    goods.getEvaluate().getUserIcon(),
                    "!user_head"),
                    "head_icon",R.drawable.ic_common_default_head_128px,R.drawable.ic_common_default_head_128px);
                userNickText.setText(goods.getEvaluate().getUserNick() != null ? goods.getEvaluate().getUserNick() : getString(R.string.no_nick));
                rgbEvText.setText(goods.getEvaluate().getOverallRating() + "");
                evContentText.setText(goods.getEvaluate().getContent() != null ? goods.getEvaluate().getContent() : getString(R.string.no_evContent));
                ratingBar.setRating(goods.getEvaluate().getOverallRating());
            }
            else {
                evaluateLayout.setVisibility(View.GONE);
                noEvaluateText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setAutoPlay(true) returns early while a live, uninterrupted thread exists, so the current
     * one is stopped and the field cleared first, which makes the second call build a fresh
     * thread.
     */
    public final void restartAutoPlay() {
        setAutoPlay(false);
        setAutoPlay(true);
    }

    //图片轮播：每6秒切换到下一页
    public final void setAutoPlay(boolean autoPlay) {
        // Starting does nothing while a live thread that has not been asked to stop exists, so a
        // second start does not add another loop.
        if(autoPlay) {
            if(autoPlayThread != null && autoPlayThread.isAlive() && !autoPlayThread.isInterrupted()) {
                return;
            }
            autoPlayThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop exits once the thread is interrupted. A skip request is consumed
                    // here once, without sleeping, before the next wait.
                    while(!Thread.currentThread().isInterrupted()){
                        if(skipSwitch) {
                            skipSwitch = false;
                            continue;
                        }
                        synchronized (lock){
                            try {
                                Thread.sleep(6000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // The exception clears the interrupt flag: the stop request ends
                                // the thread here.
                                return;
                            }
                            // A skip requested during the wait cancels this step, and the page
                            // stays put for another full cycle.
                            if(skipSwitch) {
                                skipSwitch = false;
                                continue;
                            }
                            // The wrap keeps the index inside the adapter: with 3 pages, page 2
                            // advances to 3, which is not less than 3, so it returns to 0; with 0
                            // pages the index becomes 1 and then 0.
                            currentPage++;
                            if(currentPage >= imgAdapter.getCount()){
                                currentPage = 0;
                            }
                            // The page change is posted to the main thread because views may only
                            // be touched there; after onDestroy the handler is null and nothing is
                            // posted.
                            if(handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(currentPage);
                                    }
                                });
                            }
                        }
                    }
                }
            });
            autoPlayThread.start();
        }
        else {
            // The interrupt ends the thread at its sleep or at the loop check, whichever it
            // reaches first, and clearing the field lets the next start build a new thread.
            if(autoPlayThread != null && autoPlayThread.isAlive()) {
                autoPlayThread.interrupt();
            }
            autoPlayThread = null;
        }
    }

    /**
     * Needs goods to be set, since the page URL is built from its id; caching is turned off so
     * each load fetches the description again.
     */
    public final void setupWebView() {
        //加载goods描述
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        // Keeps the loading and error texts in step with the page. Starting a load shows the
        // loading text and finishing hides it. An error hides both the page and the loading text
        // and shows the error text, whose tap reloads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingText.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingText.setVisibility(View.VISIBLE);
            }


            // The platform calls this overload for failed sub-resources as well as the main page,
            // so any failing request hides the whole view.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadingText.setVisibility(View.GONE);
                loadErrorText.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }

            // Every link followed inside the page is loaded in this same WebView rather than
            // handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
        // Loads the description page for this goods id from the configured base URL.
        webView.loadUrl(AppConfig.baseUrl + "/GoodsContents?id=" + this.goods.getId());
    }


}
