/*
 * Recycler adapter for task rows, used inside several task fragments. onBindViewHolder fills a row
 * through ItemViewHolder.bind, which shows only the buttons that match the status ident and wires
 * each button to a request. The separate listener classes reach the fragment and the shared
 * handler field through getOuter. Each reply goes to a Handler from createHandler, which refreshes
 * other fragments' lists and shows the server message. Binding near the end of the list asks the
 * host fragment for more data and clears canLoadMore until updateLoadMore sets it again; in the
 * same way, clickable blocks repeat detail openings until setClickable(true) is called.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.TaskWaitCompleteDetailActivity;
import com.lanvevio.master.activities.TaskWaitGrabDetailActivity;
import com.lanvevio.master.activities.WorkerOrderAddSearchActivity;
import com.lanvevio.master.adapters.childViewAdapter.WorkerOrderEmployedListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.fragments.task.LookforCompletedFragment;
import com.lanvevio.master.fragments.task.LookforWaitGrabFragment;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWokerOrderCompleteFragment;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.task.TaskListModel;
import com.lanvevio.master.views.ImageViewEx;

import api.AccountManager;
import api.TaskRequest;
import app.config.ApiUrls;
import ui.MessageAlert;
import util.DateTextUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ItemViewHolder> {
    /**
     * Backing list. setItems may swap in the caller's list itself, and none of the mutators here
     * send change notifications.
     */
    public List<TaskListModel> items = new ArrayList<TaskListModel>();
    /**
     * Host fragment. It supplies the context, messages and activity starts, and its runtime type
     * picks which next-page method is called.
     */
    public Fragment fragment;
    /**
     * When true, bind hides the employed-workers section on every row.
     */
    public boolean showEmployed;
    /**
     * Gate for next-page loads: it is cleared when a load is requested and set from the returned
     * count in updateLoadMore.
     */
    public boolean canLoadMore = true;
    /**
     * Cleared on a row tap so that a second tap cannot open another detail screen; only
     * setClickable turns it back on.
     */
    public boolean clickable = true;
    /**
     * Each row holder's constructor assigns its own inner employed list here, so this ends up
     * holding the list of the most recently created row.
     */
    public RecyclerView recyclerView;
    /**
     * Shared by all rows: each action overwrites it with a handler built for its own row and model
     * just before it sends a request.
     */
    public Handler handler;

    /**
     * Holds one row's views and binds a model to them. As an inner class it reads the adapter's
     * fragment, flags and handler directly.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public TextView titleText;
        public TextView taskStatusText;
        public TextView addressText;
        public TextView earnText;
        public TextView descText;
        public TextView idText;
        public ImageViewEx taskIcon;
        public ViewGroup employedLayout;
        /**
         * Each row gets its own employed-workers adapter, built from the fragment's context when
         * the holder is created, so the fragment must already be set.
         */
        public WorkerOrderEmployedListAdapter employedAdapter = new WorkerOrderEmployedListAdapter(fragment.getContext());

        public Button communicateButton;
        public Button startServiceButton;
        public TextView leaderNickText;
        public ImageView backgroundImage;
        public Button grabButton;
        public Button rejectOrderButton;
        public Button receiveButton;
        public Button lookButton;
        public ImageViewEx leaderIcon;
        public Button addMemberButton;
        public Button agreeButton;
        public Button rejectButton;

        /**
         * Looks up every view once. The inner list must exist in the layout, because setAdapter is
         * called on it right away rather than on each bind.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            rejectOrderButton= itemView.findViewById(R.id.btnRejectOrder);
            communicateButton = itemView.findViewById(R.id.btnCommunicate);
            grabButton = itemView.findViewById(R.id.btnGrab);
            receiveButton = itemView.findViewById(R.id.btnReceiveOrder);
            startServiceButton = itemView.findViewById(R.id.btnStartService);
            lookButton = itemView.findViewById(R.id.btnLook);
            addMemberButton = itemView.findViewById(R.id.btnAddMember);
            agreeButton = itemView.findViewById(R.id.btnAgree);
            rejectButton = itemView.findViewById(R.id.btnReject);

            statusText = itemView.findViewById(R.id.tvStatus);
            titleText = itemView.findViewById(R.id.tvTitle);
            addressText = itemView.findViewById(R.id.tvAddr);
            earnText = itemView.findViewById(R.id.tvEarnMoney);
            taskStatusText = itemView.findViewById(R.id.tvTaskStatus);
            descText = itemView.findViewById(R.id.tvDesc);
            leaderNickText = itemView.findViewById(R.id.tvLeaderNick);
            idText = itemView.findViewById(R.id.tvId);

            taskIcon = itemView.findViewById(R.id.ivTaskIcon);
            leaderIcon = itemView.findViewById(R.id.ivLeaderIcon);
            backgroundImage = itemView.findViewById(R.id.ivBkg);

            employedLayout = itemView.findViewById(R.id.layoutEmployed);

            recyclerView = itemView.findViewById(R.id.listMasterItem);
            recyclerView.setAdapter(employedAdapter);

        }

        /**
         * Fills the row from the model. With a null model nothing is filled, but every listener
         * below is still attached, each holding that null model.
         */
        public void bind(TaskListModel model) {
            if (model != null) {
                titleText.setText(model.getName());
                taskStatusText.setText(model.getStatus().getName());
                // Payable is in cents, so 12345 is shown as 123.45.
                earnText.setText(String.format("%.2f", model.getPayable() / 100f));
                descText.setText(model.getDesc());
                // The same type name is used to build both the task icon URL and the taker's head
                // URL; each image has its own fallback drawable.
                String iconTypeName = "anjia";
                taskIcon.loadImage(
                        ApiUrls.buildFullUrl(iconTypeName, model.getIcon(), "!user_head"),
                        "user_head",
                        R.drawable.ic_task_list_service_repair_1_512px
                );
                leaderIcon.loadImage(
                        ApiUrls.buildFullUrl(iconTypeName, model.getTakerIcon(), "!user_head"),
                        "user_head",
                        R.drawable.ic_common_default_head_128px
                );
                // The address parts are joined with no separator. Without an address, the text
                // view keeps whatever it showed for its previous model.
                if (model.getAddress() != null) {
                    addressText.setText(
                            model.getAddress().getProvince() +
                                    model.getAddress().getCity() +
                                    model.getAddress().getRegion() +
                                    model.getAddress().getDetailAddress());
                }
                idText.setText(model.getId());
                leaderNickText.setText(model.getTakerNick());

                // The section is hidden when showEmployed is set or the model has no work orders.
                // Otherwise the background image and the section are shown, and the inner adapter
                // gets the order list.
                if (showEmployed || model.getWorkOrders() == null || model.getWorkOrders().size() <= 0){
                    employedLayout.setVisibility(View.GONE);
                } else {
                    backgroundImage.setVisibility(View.VISIBLE);
                    employedLayout.setVisibility(View.VISIBLE);
                    employedAdapter.setOrderList(model.getWorkOrders());
                    employedAdapter.notifyDataSetChanged();
                }
                // When a model is given, all action buttons start hidden and each status test
                // below reveals its own, so a recycled row does not keep buttons from a previous
                // model.
                rejectOrderButton.setVisibility(View.GONE);
                communicateButton.setVisibility(View.GONE);
                grabButton.setVisibility(View.GONE);
                receiveButton.setVisibility(View.GONE);
                startServiceButton.setVisibility(View.GONE);
                lookButton.setVisibility(View.GONE);
                addMemberButton.setVisibility(View.GONE);
                agreeButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);

                // The tests use contains and do not exclude each other, so an ident holding
                // several markers shows every matching set. For example, an ident with S2 shows
                // communicate and start service.
                if (model.getStatus().getIdent().contains("S0")) {
                    grabButton.setVisibility(View.VISIBLE);
                }
                if (model.getStatus().getIdent().contains("S1")) {
                    rejectOrderButton.setVisibility(View.VISIBLE);
                    receiveButton.setVisibility(View.VISIBLE);
                }
                if (model.getStatus().getIdent().contains("S2")) {
                    communicateButton.setVisibility(View.VISIBLE);
                    startServiceButton.setVisibility(View.VISIBLE);
                    // An on-work row gets the in-service label, white text and a different
                    // background, and its button is disabled. Otherwise the button is only
                    // re-enabled.
                    if (model.isOnWork()){
                        startServiceButton.setText("正在服务中");
                        startServiceButton.setTextColor(fragment.getContext().getResources().getColor(R.color.white));
                        startServiceButton.setBackground(fragment.getContext().getDrawable(R.drawable.shape_corner_radius_task_reject_btn));
                        startServiceButton.setEnabled(false);
                    }else{
                        startServiceButton.setEnabled(true);
                    }
                }
                // Both S3 and OK rows get only the look button, which opens the complete-detail
                // screen.
                if (model.getStatus().getIdent().contains("S3")) {
                    lookButton.setVisibility(View.VISIBLE);
                }
                if (model.getStatus().getIdent().contains("OK")) {
                    lookButton.setVisibility(View.VISIBLE);
                }
            }

            // A long press sends the grab at once, with no confirmation dialog, so its handler is
            // built with a null dialog. Returning true consumes the press, so no click follows it.
            grabButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!AccountManager.accountModel.isOnService()) {
                        MessageAlert.showFromFragment(fragment, "请先开启工作状态", 800);
                        return false;
                    }
                    // Each action builds a handler for its row, so its result updates that row.
                    handler = createHandler(null, model);
                    if (AccountManager.accountModel != null && model != null) {
                        TaskRequest taskRequest = new TaskRequest(fragment.getContext());
                        taskRequest.setHandler(handler);
                        taskRequest.grabTask(model.getId());
                    }
                    return true;
                }
            });

            // These listener objects are rebuilt on every bind, so each one holds the model that
            // is currently bound to this holder.
            grabButton.setOnClickListener(new GrabClickListener(this, model));
            rejectOrderButton.setOnClickListener(new RejectClickListener(this, model));

            // Takes the order with accept set to true. The reply is handled by the taking-order
            // branch of createHandler.
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AccountManager.accountModel.isOnService()) {
                        MessageAlert.showFromFragment(fragment, "请先开启工作状态", 800);
                        return;
                    }
                    handler = createHandler(null, model);
                    if (AccountManager.accountModel != null && model != null) {
                        // without a linked order the price is entered before taking the order
                        if (DateTextUtils.isBlank(model.getOrderId()) || model.getOrderId().equals("0")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                            View payView = View.inflate(fragment.getActivity(), R.layout.view_task_wait_complete_detail_modify_price, null);
                            builder.setView(payView);
                            // The field is prefilled with the payable amount in yuan (5000 cents
                            // shows as 50.00), and the text is selected on focus so that typing
                            // replaces it.
                            final EditText text = payView.findViewById(R.id.editPrice);
                            text.setSelectAllOnFocus(true);
                            text.setText(String.format("%.2f", model.getPayable()/100f));
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TaskRequest taskRequest = new TaskRequest(fragment.getActivity());
                                    taskRequest.setHandler(handler);
                                    // The typed amount is read in yuan and sent as cents;
                                    // "50.50" becomes 5050.
                                    long amount = Math.round(DateTextUtils.toDouble(text.getText().toString()) * 100);
                                    taskRequest.takeOrder(model.getId(), true, amount, "");
                                }
                            });
                            // Cancel only closes the dialog; nothing is sent.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
    
                                }
                            });
                            builder.show();
                            
                        }else{
                            // With a linked order, the payable amount, already in cents, is sent
                            // unchanged.
                            TaskRequest taskRequest = new TaskRequest(fragment.getActivity());
                            taskRequest.setHandler(handler);
                            taskRequest.takeOrder(model.getId(), true, model.getPayable(), "");
                        }
                        
                    }
                }
            });

            // Calling the buyer is allowed while off service, but in that case the dialog text
            // warns about it first.
            communicateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SweetAlertDialog dialog = new SweetAlertDialog(fragment.getContext(), SweetAlertDialog.WARNING_TYPE);
                    if(!AccountManager.accountModel.isOnService()){
                        dialog.setContentText("您当前未开启工作状态，是否继续联系对方");
                    }else{
                        dialog.setContentText("是否呼叫买家");
                    }
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            // The system dialer opens with the number filled in; this intent needs
                            // no call permission. With no address or phone, the dialog stays open
                            // and a message points the worker to platform support.
                            if (model.getAddress() != null && model.getAddress().getPhone() != null){
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // 设置拨打电话的号码
                                intent.setData(Uri.parse("tel:"+model.getAddress().getPhone()));
                                // 开启系统拨号器
                                fragment.getContext().startActivity(intent);
                                // dismiss当前dialog
                                dialog.dismiss();
                            }else{
                                MessageAlert.showMessage(fragment.getContext(), "用户暂无填写电话号码，请联系平台客服");
                            }
                            
                        }  
                    });
                    dialog.setCancelText(fragment.getContext().getResources().getString(R.string.cancel));
                    dialog.setConfirmText(fragment.getContext().getResources().getString(R.string.confirm));
                    dialog.show();
                }
            });
            // Start service goes through its own click and confirm listeners, which set this row's
            // handler through getOuter.
            startServiceButton.setOnClickListener(new StartServiceClickListener(this, model));
            addMemberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AccountManager.accountModel.isOnService()) {
                        MessageAlert.showFromFragment(fragment, "请先开启工作状态", 800);
                        return;
                    }
                    // Opens the worker-order add search screen for this task, passing the task id
                    // under the key soId.
                    Intent intent = new Intent();
                    intent.setClass(fragment.getContext(), WorkerOrderAddSearchActivity.class);
                    intent.putExtra("soId", model == null ? null : model.getId());
                    fragment.startActivity(intent);
                }
            });
            // Look opens the complete-detail screen with the task id; unlike most other actions,
            // it has no on-service check.
            lookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(fragment.getContext(), TaskWaitCompleteDetailActivity.class);
                    intent.putExtra("id", model == null? null: model.getId());
                    fragment.startActivity(intent);
                }
            });
            // Agree and reject only show a short message; no request is made.
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageAlert.showFromFragment(fragment, "已拒绝", 800);
                }
            });
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessageAlert.showFromFragment(fragment, "已接受", 800);
                }
            });

        }

        /**
         * Builds the handler that receives one row action's reply. It branches on the message
         * code, treats a Result with status 1 as success, and shows the server's message whenever
         * a Result arrives. It is created without a looper argument from click callbacks, so it is
         * tied to the UI thread's looper. The model is captured so that the on-work branch can
         * flip that model's flag.
         */
        public final Handler createHandler(SweetAlertDialog confirmDialog, TaskListModel model) {
            return new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_TAKING_ORDER)) {
                        Result data = (Result) msg.obj;
                        if (data != null && data.getStatus() == 1) {
                            // A successful take refreshes the wait-complete list. The worker-order
                            // list below is refreshed on any reply, successful or not, but only
                            // once its view has been created.
                            LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(
                                    HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)
                            );
                        }
                        if(LookforWaitWorkerOrderCompleteFragment.viewCreated){
                            LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(
                                    HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)
                            );
                        }
                        if (data != null) {
                            MessageAlert.showMessageFor(fragment.getContext(), data.getMessage(), 2000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_GRAB)) {
                        Result data = (Result) msg.obj;
                        // A successful grab refreshes the main task list and, where their views
                        // have been created, both wait-complete lists.
                        if (data != null && data.getStatus() == 1) {
                            TaskFragment.getHandlerInstance().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                            if(LookforWaitCompleteFragment.viewCreated){
                                LookforWaitCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                            }
                            if(LookforWaitWorkerOrderCompleteFragment.viewCreated){
                                LookforWaitWorkerOrderCompleteFragment.getListHandler().sendEmptyMessage(HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH));
                            }
                        }
                        if (data != null) {
                            MessageAlert.showMessageFor(fragment.getContext(), data.getMessage(), 2000);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.TASK_BTN_ON_WORK)) {
                        Result data = (Result) msg.obj;
                        // On success the model's flag is flipped and the button is locked in the
                        // same in-service look that bind gives to on-work rows, so a later rebind
                        // keeps it.
                        if (data != null && data.getStatus() == 1) {
                            MessageAlert.showMessageFor(fragment.getContext(), data.getMessage(), 2000);
                            model.setOnWork(!model.isOnWork());
                            startServiceButton.setEnabled(false);
                            startServiceButton.setText("正在服务中");
                            startServiceButton.setTextColor(getOuter().fragment.getContext().getColor(R.color.white));
                            startServiceButton.setBackground(getOuter().fragment.getContext().getDrawable(R.drawable.shape_corner_radius_task_reject_btn));
                        }
                    }
                }
            };
        }

        /**
         * Gives the top-level listener classes access to this adapter's fragment and its shared
         * handler field.
         */
        final TaskListAdapter getOuter() {
            return TaskListAdapter.this;
        }

    }

    /**
     * The fragment must be set here, before any holder exists, because holders read its context
     * when they are built.
     */
    public TaskListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A null or empty page leaves the loaded items in place.
     */
    public void appendItems(List<TaskListModel> list) {
        // Rows are added at the end; no change notification is sent from here.
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empties the current list in place. Since setItems can adopt the caller's list, this can also
     * empty that list.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int position) {
        // Fetched here and captured by the row-click listener below, so a tap opens the item that
        // was bound at this moment.
        TaskListModel item = items.get(position);
        itemViewHolder.bind(item);

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // S0 rows open the grab detail screen and every other status opens the
                // complete-detail screen; both receive the task id under the key id.
                if (clickable) {
                    clickable = false;
                    Intent intent = new Intent();
                    if (item.getStatus().getIdent().contains("S0")){
                        intent.setClass(fragment.getContext(), TaskWaitGrabDetailActivity.class);
                    }else{
                        intent.setClass(fragment.getContext(), TaskWaitCompleteDetailActivity.class);
                    }
                    intent.putExtra("id", item.getId());
                    fragment.startActivity(intent);
                }
            }
        });

        // request the next page when the list is almost scrolled to its end
        if (fragment != null && canLoadMore) {
            // Counts the rows left from this one, inclusive: with 40 items, binding position 35
            // gives 5 and requests more.
            long togo = items.size() - position;
            if (togo <= 5) {
                // Each known host type has its own load method. For any other fragment type,
                // canLoadMore stays set and nothing is requested.
                if (fragment instanceof LookforWaitGrabFragment){
                    LookforWaitGrabFragment f = (LookforWaitGrabFragment) fragment;
                    canLoadMore = false;
                    f.loadNextPage();
                }else if (fragment instanceof LookforWaitCompleteFragment){
                    LookforWaitCompleteFragment f = (LookforWaitCompleteFragment) fragment;
                    canLoadMore = false;
                    f.loadTasks();
                }else if (fragment instanceof LookforCompletedFragment){
                    LookforCompletedFragment f = (LookforCompletedFragment) fragment;
                    canLoadMore = false;
                    f.loadNextPage();
                }else if (fragment instanceof TaskFragment){
                    canLoadMore = false;
                    ((TaskFragment) fragment).loadTaskPage();
                }else if (fragment instanceof LookforWaitWorkerOrderCompleteFragment){
                    canLoadMore = false;
                    ((LookforWaitWorkerOrderCompleteFragment) fragment).loadTasks();
                }else if (fragment instanceof LookforWokerOrderCompleteFragment){
                    canLoadMore = false;
                    ((LookforWokerOrderCompleteFragment) fragment).loadTasks();
                }
            }
        }
    }

    @NonNull
    @Override
    public TaskListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Rows are inflated with the fragment's context and not attached to the parent, because
        // RecyclerView attaches them itself.
        LayoutInflater inflater = LayoutInflater.from(this.fragment.getContext());
        View view = inflater.inflate(R.layout.view_task_list_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    /**
     * A non-empty list is adopted by reference, so later changes made by the caller show here. A
     * null or empty list clears the current list instead.
     */
    public void setItems(List<TaskListModel> list) {
        if (list != null && list.size() > 0) {
            this.items = list;
        } else {
            this.items.clear();
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void updateLoadMore(int count){
        int pageSize = 20;
        // A count below the page size of 20 means the last page was reached: 13 clears
        // canLoadMore, while 20 sets it.
        if (count  < pageSize){
            this.canLoadMore = false;
        }else{
            this.canLoadMore = true;
        }
    }
}
