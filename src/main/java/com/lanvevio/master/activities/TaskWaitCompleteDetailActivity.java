/*
 * Shows one task's details to a service worker and lets them take, reject, start and complete it,
 * call or message the people involved, and attach photos of the work. onCreate binds the views and
 * adapters, builds a single Handler and calls loadTaskDetail. Every request object (TaskRequest,
 * AccountManager, WorkerOrderRequest) is given that handler and reports back by message code;
 * handleMessage parses the Result and either replaces taskDetail and redraws through
 * updateTaskViews, or changes a few views directly. Photo work runs from pickImage through
 * onActivityResult, the upload result message and updateWorkingImgs, with imageViews and
 * selectedImageIndex shared by those steps. Successful state changes also send REFRESH to the task
 * list fragments so their lists reload.
 */
package com.lanvevio.master.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;


import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.TaskGoodsListAdapter;
import com.lanvevio.master.adapters.childViewAdapter.TaskWaitCompleteDetailMasterListAdapter;
import com.lanvevio.master.adapters.mediaViewAdapter.MasterDetailImageShowAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.HandlerManager.MsgWhat;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.controls.WrappedLinearLayout;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWokerOrderCompleteFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.media.MediaCenterModel.MediaInfo;
import com.lanvevio.master.models.media.MediaCenterModel.MediaUrl;
import com.lanvevio.master.models.message.MsgUQueryModel;
import com.lanvevio.master.models.task.TaskDetailModel;
import com.lanvevio.master.models.task.TaskSizeModel;
import com.lanvevio.master.views.ImageViewEx;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import app.config.FlagStore;

import api.AccountManager;
import api.MessageDb;
import api.TaskRequest;
import api.WorkerOrderRequest;

import ui.MessageAlert;

import util.DateTextUtils;
import util.PermissionUtils;

/**
 * The click handlers check for a loaded taskDetail, for AccountManager.accountModel being on
 * service, or for both, before acting; a failed check shows a short resource message and returns.
 */
public class TaskWaitCompleteDetailActivity extends MyAppCompatActivity {

    public ImageButton btnBack;

    /**
     * All five of these buttons are hidden at the start of updateTaskViews and then shown again
     * according to the task status, so their visibility always follows the latest loaded detail.
     */
    public Button  btnRejectOrder, //拒绝抢单
                    btnReceiveOrder, //抢单
                    btnAdd, //添加任务单下方的'+'
                    btnStartService,//开始服务
                    btnComplete; //确认完成完成按钮

    //图片
    public ImageViewEx ivBuyerIcon,
                        ivTaskIcon,
                        ivLeaderIcon,
                        addImageView ;

    //文字
    public TextView tvBuyerNick,
                    tvAddr,
                    tvTitle,
                    tvEarnMoney,
                    tvServiceDeposit,
                    tvTaskStatus,
                    tvLeaderNick,
                    tvUserAppointment,
                    tvOrderId,
                    tvOrderCreateTime,
                    tvOrderDesc,
                    tvCanEarnMoney,
                    tvGiveCanEarnMoney,
                    tvNote,
                    tvNoImg;

    //列表
    public RecyclerView recyclerMasterItems, recyclerTaskGoods, recyclerUserImages;

    //各种layout
    public ViewGroup   layoutMap, layoutPhoneBuyer,
                        layoutPhoneSeller, layoutServicePrice, layoutServiceDeposit, layoutBottom,
                        layoutTaskService, layoutNote, layoutAddImg, layoutUserUpImg, layoutConnect;

    //详情的json数据
    public TaskDetailModel taskDetail = null;
    /**
     * Read from the "id" intent extra in onCreate and sent by loadTaskDetail; every later request
     * uses taskDetail.getId() instead.
     */
    public String taskId ;

    /**
     * Passed to uploadFile for each picked photo; it is replaced by the data of a successful
     * MEDIA_GET_CATEGORY message.
     */
    public String mediaCategory = "";

    /**
     * Created once in onCreate and handed to every request object, so all network results arrive
     * here as messages on the thread that built it; onDestroy clears its queue and sets it to
     * null.
     */
    public Handler handler; //自定义消息处理器
    public TaskWaitCompleteDetailMasterListAdapter masterListAdapter ; //工单列表adapter
    public TaskGoodsListAdapter goodsListAdapter; //任务商品清单
    public MasterDetailImageShowAdapter imageShowAdapter; //任务图片列表

    // 服务过程中上传的图片
    public WrappedLinearLayout imagesLayout;
    /**
     * Holds the photo slots in the same order they were added to imagesLayout; a slot's position
     * is the index used by selectedImageIndex, and the list size decides whether addImageView is
     * shown (hidden above 5).
     */
    public List<ImageViewEx> imageViews = new ArrayList<ImageViewEx>();
    /**
     * Kept from onActivityResult until the upload result arrives, when it is loaded into the
     * chosen slot so the local picture is shown without fetching it back.
     */
    public Uri pickedUri = null;
    public File tempFile = null;
    /**
     * The imageViews position that the next picked photo belongs to; pickImage sets it, and
     * onActivityResult, the upload result handler and the permission callback read it.
     */
    public int selectedImageIndex = 0;

    /**
     * Used after a successful upload to show the locally picked Uri in its slot. Glide shows the
     * launcher icon while loading and on failure; any exception thrown while building the request
     * is only printed, so the view keeps what it had.
     */
    public final void loadImage(Uri pickedUri, ImageViewEx image){
        try
        {

            Glide
                    .with(TaskWaitCompleteDetailActivity.this)
                    .load(pickedUri) //将要加载的uri
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC) //指定缓存方式
                    .placeholder(R.mipmap.ic_launcher_round) //占位图
                    .error(R.mipmap.ic_launcher_round) //错误占位图
                    .into(image); //目标image
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before completing; confirm sends completeTask, whose outcome arrives
     * as TASK_BTN_COMPLETED. The dialog is dismissed whether or not a request was sent.
     */
    public final void showCompleteDialog(){
        SweetAlertDialog sDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sDialog.setContentText(getResources().getString(R.string.complete_service));
        sDialog.setCancelText(getResources().getString(R.string.cancel));
        sDialog.setConfirmButton(R.string.confirm, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if(AccountManager.accountModel != null){
                    if(taskDetail != null){
                        TaskRequest request = new TaskRequest(TaskWaitCompleteDetailActivity.this);
                        request.setHandler(handler);
                        request.completeTask(taskDetail.getId());
                    }
                }
                sweetAlertDialog.dismiss();
            }
        });

        sDialog.show();
    }

    /**
     * If READ_EXTERNAL_STORAGE is not yet granted (the helper returns an index other than -1), it
     * only requests the permission, and onRequestPermissionsResult calls this method again.
     * Otherwise it opens the gallery picker with request code 254, which onActivityResult checks
     * for.
     */
    public final void pickImage(int idx){
        int  readPermission = PermissionUtils.indexOfFirstUnmetPermission(this, "android.permission.READ_EXTERNAL_STORAGE");


        if (readPermission != -1) {
            PermissionUtils.requestPermissions(
                    this, "android.permission.READ_EXTERNAL_STORAGE");
        }else{

            // Recorded before the picker starts so the result, which comes back in a separate
            // callback, is applied to the slot that was tapped.
            selectedImageIndex = idx;

            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, 254);
        }
    }

    /**
     * Does nothing unless an account is loaded; the response arrives as TASK_DETAIL, which
     * replaces taskDetail and redraws the screen.
     */
    public final void loadTaskDetail(){
        if(AccountManager.accountModel != null){
            TaskRequest request = new TaskRequest(this);
            request.setHandler(handler);
            request.getTaskDetail(taskId);
        }
    }

    /**
     * Looks up the message group for this uid and fromType in AccountManager.statusCache and
     * returns it; if none exists, it builds one with the given icon and nick and a new-message
     * count of 0, inserts it, and returns the new model. The MASTER_DETAIL handler calls it with
     * fromType "A" before opening the chat screen.
     */
    public final MsgUQueryModel findOrCreateMsgUser(String uid, String fromType, String icon, String nick){
        MsgUQueryModel user = null;
        if(DateTextUtils.isNullOrEmpty(uid) && AccountManager.statusCache == null){
            AccountManager.statusCache = new MessageDb(this);
        }
        user = AccountManager.statusCache.findGroup(uid, fromType);

        if(user == null){
            user = new MsgUQueryModel();
            user.setFromIcon(icon);
            user.setFromNick(nick);
            user.setFromUser(uid);
            user.setFromType(fromType);
            user.setNewCount(0);
            // The row id returned by insertGroup is stored on the model so the returned object
            // refers to the row just written.
            long id = AccountManager.statusCache.insertGroup(user);
            user.setId(id);
        }

        return user;
    }

    /**
     * Fetches the account that owns the task; the reply arrives as MASTER_DETAIL, which opens a
     * message screen for that account. Nothing is sent until both taskDetail and the logged-in
     * account exist.
     */
    public final void requestAccount(){
        if(taskDetail != null && AccountManager.accountModel != null){
            AccountManager am = new AccountManager(this);
            am.setHandler(handler);
            am.fetchDetail(taskDetail.getAccountId());
        }
    }
    /**
     * Only binds fields to layout views and attaches no listeners, so it must run after
     * setContentView and before anything in onCreate touches these fields.
     */
    public final void initViews(){
        btnBack = findViewById(R.id.btnBack);
        btnRejectOrder = findViewById(R.id.btnRejectOrder);
        btnReceiveOrder = findViewById(R.id.btnReceiveOrder);
        btnAdd = findViewById(R.id.btnAdd);
        btnStartService = findViewById(R.id.btnStartService);
        btnComplete = findViewById(R.id.btnComplete);

        ivBuyerIcon = findViewById(R.id.ivBuyerIcon);
        ivTaskIcon = findViewById(R.id.ivTaskIcon);
        ivLeaderIcon = findViewById(R.id.ivLeaderIcon);
        addImageView = findViewById(R.id.ivImgAdd);


        tvBuyerNick = findViewById(R.id.tvBuyerNick);
        tvTitle = findViewById(R.id.tvTitle);
        tvAddr = findViewById(R.id.tvAddr);
        tvEarnMoney = findViewById(R.id.tvEarnMoney);
        tvServiceDeposit = findViewById(R.id.tvServiceDeposit);

        tvTaskStatus = findViewById(R.id.tvTaskStatus);
        tvLeaderNick = findViewById(R.id.tvLeaderNick);
        tvUserAppointment = findViewById(R.id.tvUserAppointment);


        tvOrderId = findViewById(R.id.tvOrderId);
        tvOrderCreateTime = findViewById(R.id.tvOrderCreateTime);
        tvOrderDesc = findViewById(R.id.tvOrderDesc);
        tvCanEarnMoney = findViewById(R.id.tvCanEarnMoney);

        tvGiveCanEarnMoney = findViewById(R.id.tvGiveCanEarnMoney);
        tvNote = findViewById(R.id.tvNote);
        tvNoImg = findViewById(R.id.tvNoImg);


        recyclerTaskGoods = findViewById(R.id.listTaskGoods);
        recyclerMasterItems = findViewById(R.id.listMasterItem);
        recyclerUserImages = findViewById(R.id.listUserImgs);

        layoutMap = findViewById(R.id.layoutMap);
        layoutPhoneBuyer = findViewById(R.id.layoutPhoneBuyer);
        layoutPhoneSeller = findViewById(R.id.layoutPhoneSeller);
        layoutBottom = findViewById(R.id.layoutBottom);
        layoutTaskService = findViewById(R.id.layoutTaskService);
        layoutServicePrice = findViewById(R.id.layoutServicePrice);
        layoutServiceDeposit = findViewById(R.id.layoutServiceDeposit);
        layoutNote = findViewById(R.id.layoutNote);
        imagesLayout = findViewById(R.id.layoutImages);
        layoutAddImg = findViewById(R.id.layoutAddImg);
        layoutUserUpImg = findViewById(R.id.layoutUserUpImg);
        layoutConnect = findViewById(R.id.layoutConnect);
    }

    /**
     * Rebuilds the whole screen from taskDetail and does nothing while it is null; it runs after
     * each successful TASK_DETAIL message. Status checks use contains on the status ident, so an
     * ident that holds more than one code matches every block that tests for one of them.
     */
    public final void updateTaskViews(){
        if(taskDetail != null){
            btnRejectOrder.setVisibility(View.GONE);
            btnReceiveOrder.setVisibility(View.GONE);
            btnAdd.setVisibility(View.GONE);
            btnStartService.setVisibility(View.GONE);
            btnComplete.setVisibility(View.GONE);


            if(taskDetail.isMine()){
                if(taskDetail.getStatus().getIdent().contains("S2")){
                    btnAdd.setVisibility(View.GONE);
                }else{
                    btnAdd.setVisibility(View.GONE);
                }
            }else{
                btnAdd.setVisibility(View.GONE);
            }


            // The work-order list is replaced only when the detail carries one; a null list leaves
            // the adapter showing what it had.
            if(taskDetail.getWorkOrders() != null){
                masterListAdapter.setOrderList(taskDetail.getWorkOrders());
                masterListAdapter.notifyDataSetChanged();
            }

            // Reject and take are offered only while the ident contains "S1".
            if(taskDetail.getStatus().getIdent().contains("S1")){
                btnRejectOrder.setVisibility(View.VISIBLE);
                btnReceiveOrder.setVisibility(View.VISIBLE);
            }

            // 服务过程图片
            if(taskDetail.getStatus().getIdent().contains("S2") || taskDetail.getStatus().getIdent().contains("OK") || taskDetail.getStatus().getIdent().contains("S3") || taskDetail.getStatus().getIdent().contains("S4")){
                layoutAddImg.setVisibility(View.VISIBLE);

                // The working images are wrapped in a MediaUrl so the same showMediaImages path
                // used for MASTER_MEDIA_IMGS can draw them.
                if(taskDetail.getWorkingImages() != null){
                    MediaUrl imgs = new MediaUrl();
                    imgs.setImgs2(taskDetail.getWorkingImages());

                    showMediaImages(imgs);
                }

                // For OK, S3 and S4 the photos become read only: the add button is hidden and each
                // existing slot is disabled so a tap no longer opens the picker.
                if(taskDetail.getStatus().getIdent().contains("OK") || taskDetail.getStatus().getIdent().contains("S3") || taskDetail.getStatus().getIdent().contains("S4")){
                    addImageView.setVisibility(View.GONE);
                    for(int i = 0;i < imageViews.size();i++){
                        imageViews.get(i).setEnabled(false);
                    }
                }
            }else{
                layoutAddImg.setVisibility(View.GONE);
            }


            // With S2 or S4, isOnWork chooses the button: complete when the worker has already
            // started, start service otherwise.
            if(taskDetail.getStatus().getIdent().contains("S2")
                    || taskDetail.getStatus().getIdent().contains("S4")){ //根据工作状态显示[完成按钮] 或 [开始服务按钮]
                if(taskDetail.isOnWork()){
                    btnComplete.setVisibility(View.VISIBLE);
                }else{
                    btnStartService.setVisibility(View.VISIBLE);
                }
            }

            if(taskDetail.getAppointment() != null){
                // The range is shown as "start  至  end", and the second call turns every "T" in
                // the whole text into two spaces, so a value written as dayTtime shows as day
                // time.
                tvUserAppointment.setText(taskDetail.getAppointment().getStart() + "  至  " + taskDetail.getAppointment().getEnd() );
                tvUserAppointment.setText(tvUserAppointment.getText().toString().replace("T", "  ") );
            }else{
                tvUserAppointment.setText(R.string.user_accept_other_appointment);
            }

            // An order id that is present and not "0" marks a merchant-dispatched task; anything
            // else, including null, takes the user-order branch below.
            if(taskDetail.getOrderId() != null && !taskDetail.getOrderId().equals("0")){
                //商家派发工单

                if(taskDetail.getTaskGoodsList() != null){
                    goodsListAdapter.setGoodsList(taskDetail.getTaskGoodsList());

                    layoutPhoneSeller.setVisibility(View.VISIBLE);
                    layoutNote.setVisibility(View.GONE);
                    goodsListAdapter.notifyDataSetChanged();
                    layoutTaskService.setVisibility(View.VISIBLE);
                    recyclerTaskGoods.setVisibility(View.VISIBLE); //显示商品列表
                    layoutUserUpImg.setVisibility(View.GONE);
                }
                layoutTaskService.setVisibility(View.GONE);
                // For merchant tasks, complete is enabled only once the user has confirmed
                // receipt; the btnComplete click handler checks the same flag again.
                btnComplete.setEnabled(taskDetail.isUserReceived());
            }else{
                //用户服务单

                recyclerTaskGoods.setVisibility(View.GONE);
                // User-order branch: the goods list and seller phone are hidden, and the title,
                // note, status, icon, deposit and price come from the task itself.
                layoutUserUpImg.setVisibility(View.VISIBLE);
                layoutPhoneSeller.setVisibility(View.GONE);
                layoutTaskService.setVisibility(View.VISIBLE);
                layoutNote.setVisibility(View.VISIBLE);

                tvTaskStatus.setText( taskDetail.getStatus().getName() );

                // Builds the full poster URL from the task icon path; the drawable is the fallback
                // image passed to ImageViewEx.
                String url = ApiUrls.buildFullUrl("anjia", taskDetail.getIcon(), "!poster");
                ivTaskIcon.loadImage(url, "poster", R.drawable.ic_task_list_service_repair_1_512px);

                tvTitle.setText(taskDetail.getName() );
                tvNote.setText(taskDetail.getNote());

                btnComplete.setEnabled(true);

                // A zero deposit hides the whole deposit row; otherwise the amount is divided by
                // 100 and shown with two decimals, so 2500 becomes 25.00.
                if(taskDetail.getDeposit() == 0){
                    layoutServiceDeposit.setVisibility(View.GONE);
                }else{
                    tvServiceDeposit.setText(String.format("%.2f", ((float)taskDetail.getDeposit()/100)));
                }
                // Same conversion as the deposit: a payable of 1250 is shown as 12.50.
                tvEarnMoney.setText(String.format("%.2f", ((float)taskDetail.getPayable()/100)));

            }

            // A null image list shows the "no image" text and leaves the adapter unchanged; a
            // non-null list replaces the adapter's list.
            if(taskDetail.getImgs() != null){
                tvNoImg.setVisibility(View.GONE);

                imageShowAdapter.setMediaList(taskDetail.getImgs());
                imageShowAdapter.notifyDataSetChanged(); //显示用户图片
            }else{
                tvNoImg.setVisibility(View.VISIBLE);
            }


            // The payable amount is written to this view and tvCanEarnMoney for every task type,
            // and also to tvEarnMoney for user orders.
            tvGiveCanEarnMoney.setText( String.format("%.2f", ((float)taskDetail.getPayable()/100)));


            // Buyer and taker heads share the same default drawable when their icon cannot be
            // loaded.
            String url = ApiUrls.buildFullUrl("anjia", taskDetail.getUserIcon(), "!user_head");
            ivBuyerIcon.loadImage(url, "user_head", R.drawable.ic_common_default_head_128px);

            url = ApiUrls.buildFullUrl("anjia", taskDetail.getTakerIcon(), "!user_head");
            ivLeaderIcon.loadImage(url, "user_head", R.drawable.ic_common_default_head_128px);

            if(taskDetail.getAddress() != null){
                tvBuyerNick.setText(taskDetail.getAddress().getName());
                // The four address parts are joined with no separator; the map click handler
                // builds the same string for the navigation screen.
                tvAddr.setText(taskDetail.getAddress().getProvince() + taskDetail.getAddress().getCity() + taskDetail.getAddress().getRegion() + taskDetail.getAddress().getDetailAddress());
            }


            tvOrderId.setText(taskDetail.getId());
            tvOrderCreateTime.setText(taskDetail.getCreateTime());
            tvOrderDesc.setText(taskDetail.getDesc());
            tvCanEarnMoney.setText( String.format("%.2f", ((float)taskDetail.getPayable()/100)));
        }
    }

    /**
     * Sizes a photo slot and wires its gestures: a tap calls pickImage with the idx given here,
     * which stays fixed for this listener, and a long press removes the photo from the task.
     */
    public final void setupImageClick(ImageViewEx ivPickImage,  final int idx){

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Only the right and bottom margins are set, so slots wrap inside imagesLayout with a gap
        // after and below each one.
        marginLayoutParams.setMargins(
                0,
                0,
                getResources().getDimensionPixelSize(R.dimen.fab_margin),
                getResources().getDimensionPixelSize(R.dimen.fab_margin));
        // The height is fixed from user_image_height and adjustViewBounds lets the width follow
        // the picture's aspect ratio.
        marginLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.user_image_height);

        ivPickImage.setAdjustViewBounds(true);
        ivPickImage.setLayoutParams(marginLayoutParams);
        imagesLayout.requestLayout();

        ivPickImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImage(idx);
                    }
                });


        /*
         * 长按删除图片
         * */
        ivPickImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The background thread does no work itself; removeImage posts the removal back
                // through handler, so the request and the view changes run on the handler's
                // thread.
                new Thread(() -> {
                    removeImage(v);
                }).start();

                return true; //取消click事件的触发
            }

            // Removal is keyed on the view's tag, which holds the media id set either in
            // showMediaImages or after an upload succeeds.
            private void removeImage(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long mediaId = (Long)view.getTag();

                        // Only slots with a positive media id are removed: the server is sent
                        // updateWorkingImgs with that id, then the view leaves both imageViews and
                        // imagesLayout.
                        if(mediaId > 0){
                            WorkerOrderRequest wr = new WorkerOrderRequest(TaskWaitCompleteDetailActivity.this);
                            wr.setHandler(handler);
                            // The reply to this call arrives as UPDATE_WORKING_IMGS, which only
                            // shows the server's message.
                            wr.updateWorkingImgs(taskDetail.getId(), mediaId + "");

                            imageViews.remove(view);
                            imagesLayout.removeView(view);

                            // With the limit of more than 5 hiding the add button, removing one
                            // photo from 6 leaves 5 and shows it again.
                            if(imageViews.size() <= 5){
                                addImageView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });


            }
        });
    }

    /**
     * A null or empty list changes nothing. Otherwise the layout is cleared and one ImageViewEx
     * per media entry is built, given its loop index as slot, tagged with its media id, and added
     * to both imagesLayout and imageViews.
     */
    public final void showMediaImages(MediaUrl imgs){
        if(imgs.getImgs2() != null && imgs.getImgs2().size() > 0){
            imagesLayout.removeAllViews();
            for(int i = 0;i < imgs.getImgs2().size();i++)
            {
                MediaCenterModel.MediaInfo info = imgs.getImgs2().get(i);

                ImageViewEx image = new ImageViewEx(this);
                setupImageClick(image, i);

                image.setTag(info.getId());
                // The image is requested by the media_center_list style, with separate drawables
                // for missing and failed images.
                image.loadImage(ApiUrls.buildFullUrl("anjia", info.getValue(), "!media_center_list"), "media_center_list", R.drawable.ic_common_img_not_520px, R.drawable.ic_common_img_error_520px);

                imagesLayout.addView(image);
                imageViews.add(image);
            }

            // Six or more slots hide the add button, matching the limit used by the add click
            // handler.
            if(imageViews.size() > 5){
                addImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the gallery result for request code 254 only. A picked image disables its slot and
     * is uploaded with mediaCategory; the ACCOUNT_UPLOAD_FILE message finishes the job by showing
     * the picture and attaching it to the task.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 254){
            if (resultCode == RESULT_OK) {
                // Get the Uri of the selected file
                pickedUri = data.getData();

                // The Uri is turned into a file path here because uploadFile takes a path, not a
                // Uri.
                String path = DateTextUtils.getFilePath(this, pickedUri);

                try {
                    if(pickedUri != null){
                        // The slot stays disabled while the upload is in flight so it cannot be
                        // picked again; the upload result handler enables it first thing.
                        imageViews.get(selectedImageIndex).setEnabled(false);
                        // 上传至服务器
                        AccountManager accountManager = new AccountManager(TaskWaitCompleteDetailActivity.this);
                        accountManager.setHandler(handler);
                        accountManager.uploadFile(path, this.mediaCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_wait_complete_detail);


        //初始化各种view控件
        initViews();

        // The task id must be read before loadTaskDetail runs at the end of onCreate.
        taskId = getIntent().getStringExtra("id");

        // updateTaskViews writes into these adapters, so they are created and attached before the
        // first TASK_DETAIL message can be handled.
        goodsListAdapter = new TaskGoodsListAdapter(this, false);
        recyclerTaskGoods.setAdapter(goodsListAdapter);

        masterListAdapter = new TaskWaitCompleteDetailMasterListAdapter(this);
        recyclerMasterItems.setAdapter(masterListAdapter);


        imageShowAdapter = new MasterDetailImageShowAdapter(this);
        recyclerUserImages.setAdapter(imageShowAdapter);



        btnBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Closing this screen returns to whatever started it; onDestroy then drops any
                // pending handler messages.
                finish();
            }


        });

        // The button disables itself first to stop repeated taps, re-enables on each early return,
        // and is enabled again in onResume after the started activity closes.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);

                if(taskDetail == null){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                if(!AccountManager.accountModel.isOnService()){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(TaskWaitCompleteDetailActivity.this, WorkerOrderAddSearchSelectActivity.class);
                // The search-and-select screen receives the task id under "soId".
                intent.putExtra("soId", taskDetail.getId());

                TaskWaitCompleteDetailActivity.this.startActivity(intent);
            }
        });

        // Disabled on tap until the MASTER_DETAIL reply arrives or the screen resumes; it only
        // needs the on-service check because requestAccount itself does nothing without
        // taskDetail.
        layoutConnect.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                v.setEnabled(false);

                if(!AccountManager.accountModel.isOnService()){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }
                requestAccount();
            }
        });

        // Opens the navigation screen with the buyer's head, name, joined address and phone, after
        // the same loaded-task and on-service checks as the other actions.
        layoutMap.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                v.setEnabled(false);

                if(taskDetail == null){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                if(!AccountManager.accountModel.isOnService()){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }

                Intent i = new Intent();
                i.setClass(TaskWaitCompleteDetailActivity.this, TaskMapNavigationActivity.class);
                // The navigation screen receives these four strings in this order under "map"; a
                // missing address sends empty strings for the name and address.
                String[] m = new String[]{
                        taskDetail.getUserIcon(),
                        taskDetail.getAddress() == null ? "" : taskDetail.getAddress().getName(),
                        taskDetail.getAddress() == null ? "" : (taskDetail.getAddress().getProvince() + taskDetail.getAddress().getCity() + taskDetail.getAddress().getRegion() + taskDetail.getAddress().getDetailAddress()),
                        taskDetail.getUserTel()};

                i.putExtra("map", m);

                TaskWaitCompleteDetailActivity.this.startActivity(i);
            }
        });

        // Asks before calling the buyer. Only the dialog text depends on the on-service state; the
        // confirm handler below is the same in both cases.
        layoutPhoneBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskDetail == null){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                SweetAlertDialog sDialog = new SweetAlertDialog(TaskWaitCompleteDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                if(!AccountManager.accountModel.isOnService()){
                    sDialog.setContentText(getString(R.string.no_working_phone));
                }else{
                    sDialog.setContentText(getString(R.string.call_buyer));
                }

                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call; with no address or no phone a message is shown instead.
                        if(taskDetail.getAddress() != null && taskDetail.getAddress().getPhone() != null){
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            i.setData(Uri.parse("tel:" + (taskDetail.getAddress().getPhone())));
                            TaskWaitCompleteDetailActivity.this.startActivity(i);
                        }else{
                            MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.user_no_phone, 2000);
                        }

                        sweetAlertDialog.dismiss();
                    }
                });
                sDialog.setCancelText(getResources().getString(R.string.cancel));
                sDialog.setConfirmText(getResources().getString(R.string.confirm));

                sDialog.show();
            }
        });

        // Same flow as the buyer call, but the number comes from the task's factory.
        layoutPhoneSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskDetail == null){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                SweetAlertDialog sDialog = new SweetAlertDialog(TaskWaitCompleteDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                if(!AccountManager.accountModel.isOnService()){
                    sDialog.setContentText(getString(R.string.no_working_phone));
                }else{
                    sDialog.setContentText(getString(R.string.call_buyer));
                }

                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if(taskDetail.getFactory().getTel() != null){
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            i.setData(Uri.parse("tel:" + (taskDetail.getFactory().getTel())));
                            TaskWaitCompleteDetailActivity.this.startActivity(i);
                        }else{
                            MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.business_no_phone, 2000);
                        }

                        sweetAlertDialog.dismiss();
                    }
                });
                sDialog.setCancelText(getResources().getString(R.string.cancel));
                sDialog.setConfirmText(getResources().getString(R.string.confirm));

                sDialog.show();
            }
        });

        //添加图片
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a photo needs only the on-service check, unlike the actions that also
                // require a loaded task.
                if(!AccountManager.accountModel.isOnService()){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }

                // A new slot is appended at the end, so with 2 photos already shown idx is 2;
                // pickImage runs before the view is added, but the add follows at once, so the
                // slot exists by the time the picker result comes back.
                ImageViewEx image = new ImageViewEx(TaskWaitCompleteDetailActivity.this);

                int idx = imageViews.size();
                setupImageClick(image, idx);

                pickImage(idx);

                imagesLayout.addView(image);
                imageViews.add(image);
                // The sixth slot hides the add button, so at most six photos can be shown this
                // way.
                if(imageViews.size() > 5) {
                    addImageView.setVisibility(View.GONE);
                }
            }
        });

        // Rejecting is done on a separate screen, which receives the task id under "id".
        btnRejectOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskDetail == null){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                if(!AccountManager.accountModel.isOnService()){
                    v.setEnabled(true);
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(TaskWaitCompleteDetailActivity.this, TaskWaitCompleteDetailRefuseActivity.class);
                intent.putExtra("id", taskDetail.getId());

                startActivity(intent);

            }
        });

        // Takes the order. For user orders the worker can change the price first in a dialog;
        // merchant orders are taken at the stored payable amount.
        btnReceiveOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskDetail == null){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                if(!AccountManager.accountModel.isOnService()){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }


                if(AccountManager.accountModel != null){
                    if(taskDetail != null){
                        // A blank or "0" order id means a user order, the same test
                        // updateTaskViews uses.
                        if(DateTextUtils.isBlank(taskDetail.getOrderId()) || taskDetail.getOrderId().equals("0")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(TaskWaitCompleteDetailActivity.this);

                            View dialogView = View.inflate(TaskWaitCompleteDetailActivity.this, R.layout.view_task_wait_complete_detail_modify_price, null);
                            builder.setView(dialogView);

                            final EditText priceEdit = dialogView.findViewById(R.id.editPrice);
                            priceEdit.setSelectAllOnFocus(true);
                            // The edit box starts with the current payable in two-decimal form, so
                            // the worker edits in the same units that are shown elsewhere.
                            priceEdit.setText(String.format("%.2f", ((float)taskDetail.getPayable()/100)));

                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    TaskRequest request = new TaskRequest(TaskWaitCompleteDetailActivity.this);
                                    request.setHandler(handler);
                                    // The entered yuan value is turned into cents by multiplying
                                    // by 100, so 12.50 becomes 1250.
                                    long price = Math.round(DateTextUtils.toDouble(priceEdit.getText().toString()) * 100);
                                    request.takeOrder(taskDetail.getId(), true, price, "");
                                }
                            });

                            // Cancel only closes the dialog; no request is sent.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();

                        }else{
                            TaskRequest request = new TaskRequest(TaskWaitCompleteDetailActivity.this);
                            request.setHandler(handler);
                            // The stored payable is sent unchanged; the reply for both paths
                            // arrives as TASK_BTN_TAKING_ORDER.
                            request.takeOrder(taskDetail.getId(), true, taskDetail.getPayable(), "");
                        }

                    }
                }
            }
        });

        // Starts service after confirmation; the reply arrives as TASK_BTN_ON_WORK.
        btnStartService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskDetail == null){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }


                if(!AccountManager.accountModel.isOnService()){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }

                SweetAlertDialog sDialog = new SweetAlertDialog(TaskWaitCompleteDetailActivity.this, SweetAlertDialog.WARNING_TYPE);
                sDialog.setContentText(getResources().getString(R.string.start_service_detail));
                sDialog.setCancelText(getResources().getString(R.string.cancel));
                sDialog.setConfirmButton(getResources().getString(R.string.confirm), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        if(AccountManager.accountModel != null){
                            if(taskDetail != null){
                                TaskRequest request = new TaskRequest(TaskWaitCompleteDetailActivity.this);
                                request.setHandler(handler);
                                // The request sends the opposite of the current isOnWork flag, so
                                // it flips the stored working state.
                                request.setOnWork(taskDetail.getId(), !taskDetail.isOnWork());
                            }
                        }
                        sweetAlertDialog.dismiss();
                    }
                });

                sDialog.show();
            }
        });

        // For merchant tasks completion also needs the user's receipt confirmation; user orders go
        // straight to the confirm dialog.
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(taskDetail == null){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.no_model, 800);
                    return;
                }

                if(!AccountManager.accountModel.isOnService()){
                    MessageAlert.showResourceMessage(TaskWaitCompleteDetailActivity.this, R.string.please_working, 800);
                    return;
                }

                if(taskDetail.getOrderId() != null && !taskDetail.getOrderId().equals("0")){
                    if(taskDetail.isUserReceived()){
                        showCompleteDialog();
                    }else{
                        MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, "用户尚未确认收货，您无法完成此任务单", 2000);
                    }
                }else{
                    showCompleteDialog();
                }
            }
        });


        // The handler is built only when none exists and is created before loadTaskDetail below,
        // so the first request already has it to report to.
        if(handler == null){
            handler = new Handler(){

                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    int id = msg.what;

                    // TASK_DETAIL: a successful reply replaces taskDetail with a fresh parse of
                    // the data and redraws the screen; a failed reply leaves the old detail in
                    // place.
                    if(id == HandlerManager.getMsgWhatCode(MsgWhat.TASK_DETAIL)){
                        Result result = (Result)msg.obj;

                        if(result == null || result.getStatus() != 1){
                            MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, "获取任务单详情错误", 2000);
                        }else{
                            taskDetail = JSON.parseObject(result.getData(), TaskDetailModel.class);
                            updateTaskViews();
                        }
                    }else if(id == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_TAKING_ORDER)){
                        // TASK_BTN_TAKING_ORDER: the data is read as an int; 1 refreshes the
                        // waiting lists and switches the buttons to start service, 2 hides the
                        // whole bottom bar, and other values change no views.
                        Result result = (Result)msg.obj;
                        if(result != null && result.getStatus() == 1){
                            int typeAccept =  DateTextUtils.toInt(result.getData());
                            if(typeAccept == 1){
                                // LookforWaitCompleteFragment's list handler is always sent
                                // REFRESH; the other fragments are sent it only when their
                                // viewCreated flag is set.
                                LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));
                                btnReceiveOrder.setVisibility(View.GONE);
                                btnRejectOrder.setVisibility(View.GONE);
                                btnStartService.setVisibility(View.VISIBLE);
                                btnAdd.setVisibility(View.GONE);

                                if (LookforWaitWorkerOrderCompleteFragment.viewCreated) {
                                    LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));
                                }
                            }
                            else if (typeAccept == 2) {
                                layoutBottom.setVisibility(View.GONE);
                            }

                        }

                        // The server's message is shown for every reply, successful or not.
                        MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 2000);

                    }else if(id == HandlerManager.getMsgWhatCode(MsgWhat.TASK_BTN_ON_WORK)){
                        // TASK_BTN_ON_WORK: on success the lists are refreshed and start is
                        // swapped for complete without reloading the task detail.
                        Result result = (Result)msg.obj;

                        if(result != null && result.getStatus() == 1){
                            LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));

                            if (LookforWaitWorkerOrderCompleteFragment.viewCreated) {
                                LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));
                            }

                            btnStartService.setVisibility(View.GONE);
                            btnComplete.setVisibility(View.VISIBLE);
                        }


                        MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 2000);

                    }else if (id == HandlerManager.getMsgWhatCode(MsgWhat.TASK_BTN_COMPLETED)){
                        // TASK_BTN_COMPLETED: on success up to three task lists are told to
                        // refresh, each extra one only when its view has been created.
                        Result result = (Result)msg.obj;

                        if(result != null && result.getStatus() == 1){

                            LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));

                            if (LookforWaitWorkerOrderCompleteFragment.viewCreated) {
                                LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));
                            }

                            if (LookforWokerOrderCompleteFragment.viewCreated) {
                                LookforWokerOrderCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(MsgWhat.REFRESH));
                            }


                        }

                        MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 2000);
                        // The bottom action bar is hidden after the message whatever the reply
                        // status was.
                        layoutBottom.setVisibility(View.GONE);
                    }else if(id == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)){
                        // REFRESH reloads the task from the server; the adapter redraw shows the
                        // current list until the new detail arrives.
                        loadTaskDetail();
                        masterListAdapter.notifyDataSetChanged();

                    }

                    else if(id == HandlerManager.getMsgWhatCode(MsgWhat.MODIFY_DOOR)){

                        // MODIFY_DOOR: the parsed size model is stored on the goods item whose id
                        // equals its orderDetailId.
                        Result result = (Result)msg.obj;
                        if(result != null && result.getStatus() == 1){
                            TaskSizeModel sizeModel = JSON.parseObject(result.getData(), TaskSizeModel.class);
                            if(sizeModel != null){
                                for(int i = 0;i < taskDetail.getTaskGoodsList().size();i++)
                                {
                                    if(taskDetail.getTaskGoodsList().get(i).getId() == sizeModel.getOrderDetailId()){
                                        taskDetail.getTaskGoodsList().get(i).setDoor(sizeModel);
                                        // The return leaves handleMessage after the first match,
                                        // so at most one goods item is updated.
                                        return;
                                    }
                                }
                            }
                        }

                    }else if(id == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_UPLOAD_FILE)){
                        // ACCOUNT_UPLOAD_FILE: the slot at selectedImageIndex is the one that was
                        // uploading.
                        Result r = (Result)msg.obj;
                        // The slot is re-enabled before any status check so it can be tapped again
                        // even when the upload failed.
                        imageViews.get(selectedImageIndex).setEnabled(true);

                        if(r != null && r.getStatus() == 1){

                            // Only when the message equals "1" is the data parsed as a media list;
                            // any other message text is shown to the user and nothing else
                            // changes.
                            if(r.getMessage().equals("1")){
                                List<MediaInfo> medias = JSON.parseArray(r.getData(), MediaInfo.class);

                                if(medias != null && medias.size() > 0){
                                    // Only the first returned media entry is used, since one file
                                    // was uploaded.
                                    long mediaId = medias.get(0).getId();
                                    // 更新图片控件
                                    loadImage(pickedUri, imageViews.get(selectedImageIndex));
                                    // The media id becomes the slot's tag so a later long press
                                    // can remove this photo from the task.
                                    imageViews.get(selectedImageIndex).setTag(mediaId);

                                    WorkerOrderRequest wr = new WorkerOrderRequest(TaskWaitCompleteDetailActivity.this);
                                    wr.setHandler(handler);
                                    // The uploaded media id is attached to the task's working
                                    // images; the reply arrives as UPDATE_WORKING_IMGS.
                                    wr.updateWorkingImgs(taskDetail.getId(), mediaId + "");
                                }
                            }else{
                                MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, r.getMessage(), 2000);
                            }
                        }else{
                            MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, r.getMessage(), 800);
                        }
                    }else if(id == HandlerManager.getMsgWhatCode(MsgWhat.MEDIA_GET_CATEGORY)){
                        Result result = (Result)msg.obj;

                        if(result != null && result.getStatus() == 1){
                            // The returned category is kept for all later uploadFile calls.
                            mediaCategory = result.getData();
                        }else{
                            MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 2000);
                        }
                    }else if(id == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MASTER_MEDIA_IMGS)){
                        // MASTER_MEDIA_IMGS: the data is parsed as a MediaUrl and drawn through
                        // the same showMediaImages path used by updateTaskViews.
                        Result result = (Result)msg.obj;
                        if(result != null && result.getStatus() == 1){
                            MediaCenterModel.MediaUrl imgs = JSON.parseObject(result.getData(), MediaCenterModel.MediaUrl.class);
                            showMediaImages(imgs);

                        }else{
                            MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 2000);
                        }

                    }else if(id == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.UPDATE_WORKING_IMGS)){
                        Result result = (Result)msg.obj;
                        MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 800);
                    }else if (id == HandlerManager.getMsgWhatCode(MsgWhat.MASTER_DETAIL)) {
                        // The connect row was disabled on tap, so it is enabled again as soon as
                        // any reply arrives.
                        layoutConnect.setEnabled(true);

                        Result result = (Result) msg.obj;


                        if (result == null || result.getStatus() != 1) {
                            MessageAlert.showMessageFor(TaskWaitCompleteDetailActivity.this, result.getMessage(), 2000);
                        } else {
                            AccountModel master = JSON.parseObject(result.getData(), AccountModel.class);
                            MsgUQueryModel user = null;

                            if (master != null) {
                                // The account's message user id, icon and nick find or create the
                                // local message group, always with fromType "A".
                                user = findOrCreateMsgUser(master.getMsgUser(), "A", master.getIcon(), master.getNick());
                            }

                            if (user != null) {
                                Intent i = new Intent();
                                // The message detail screen receives the group model under
                                // "group"; nothing opens when the account could not be parsed.
                                i.putExtra("group", user);
                                i.setClass(TaskWaitCompleteDetailActivity.this, NewsMessageDetailActivity.class);

                                TaskWaitCompleteDetailActivity.this.startActivity(i);
                            }
                        }
                    }
                }
            };
        }

        //加载任务详情
        loadTaskDetail();
    }

    /**
     * Pending messages and posted runnables, including any queued photo removal, are dropped and
     * the handler is set to null, so replies that arrive after this point are not delivered to
     * this screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Only the first permission in the result is checked; if it was granted and is one of the two
     * storage permissions, the picker is opened for selectedImageIndex.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults);

        if(permissions.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && (permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissions[0].equals("android.permission.READ_EXTERNAL_STORAGE"))){
                // We can now safely use the API we requested access to
                pickImage(selectedImageIndex);
            }
        }
    }

    /**
     * Coming back to this screen may reload the task and always re-enables the views that disable
     * themselves on tap.
     */
    @Override
    public void onResume(){
        super.onResume();

        // The flag for this class is consumed here; when it is set, the task detail is reloaded,
        // for example after returning from a screen that changed the task.
        if(FlagStore.consumeByClass(getClass())){
            loadTaskDetail();
            masterListAdapter.notifyDataSetChanged();
        }

        // These three were disabled when tapped to block repeat taps, and the two adapters get
        // their clicks back the same way, so returning from any started screen makes them usable
        // again.
        btnAdd.setEnabled(true);
        layoutMap.setEnabled(true);
        layoutConnect.setEnabled(true);

        masterListAdapter.setClickEnabled(true);
        goodsListAdapter.setClickEnabled(true);
    }
}
