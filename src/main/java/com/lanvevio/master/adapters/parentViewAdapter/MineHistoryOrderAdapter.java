/*
 * Binds TaskListModel orders to inflated cards and drives paging. When a row within five of the
 * end is bound while canLoadMore is set, and the context is MineMenuHistoryOrderDetailActivity,
 * canLoadMore is cleared and the activity is asked for the next page. The owner then adds the
 * results with appendOrders and reopens paging with updateCanLoadMore. A card tap or btnLook opens
 * a detail screen, and btnCommunicate asks for confirmation before opening the dialer with the
 * order's address phone.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.MineMenuHistoryOrderDetailActivity;
import com.lanvevio.master.activities.TaskWaitCompleteDetailActivity;
import com.lanvevio.master.activities.TaskWaitGrabDetailActivity;
import com.lanvevio.master.models.task.TaskListModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

import ui.MessageAlert;

/**
 * Order cards for the order history. Opening a detail screen clears clickable, so further taps do
 * nothing until the owner calls clickable(true).
 */
public class MineHistoryOrderAdapter extends RecyclerView.Adapter<MineHistoryOrderAdapter.HistoryViewHolder> {
    /**
     * setOrders can replace this with the caller's own list, so later appends go into that list.
     */
    public List<TaskListModel> orders = new ArrayList<>();

    public Context context;

    /**
     * Guards against a second page request while one is pending. It is cleared when a request
     * starts and set again only by updateCanLoadMore.
     */
    public boolean canLoadMore = true;

    public boolean clickable; // 是否可以点击

    public MineHistoryOrderAdapter(Context context) {
        this.context = context;
        clickable = true;
    }

    public void setOrders(List<TaskListModel> list) {
        if (list == null || list.size() <= 0) {
            // A null or empty list clears the current orders in place.
            orders.clear();
        } else {
            // The caller's list is kept by reference and not copied; notifyDataSetChanged is not
            // called here.
            this.orders = list;
        }
    }

    public void clickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * A null or empty page leaves the loaded orders in place. A non-empty page is added to the end.
     */
    public void appendOrders(List<TaskListModel> list) {
        if (list != null && list.size() > 0) {
            // Rows are only added to the list here; the owner has to notify the RecyclerView.
            orders.addAll(list);
        }
    }

    public void clearOrders() {
        if (orders != null) {
            orders.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        TaskListModel historyOrder = orders.get(position);
        holder.bind(historyOrder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    // The flag is cleared before the screen starts, so a quick second tap on any
                    // card or btnLook is ignored. All rows share this one flag.
                    clickable = false;

                    Intent intent = new Intent();
                    // An ident that contains "S0" anywhere opens the wait-grab detail, and any
                    // other ident opens the wait-complete detail. A null status or ident throws a
                    // NullPointerException here.
                    if (historyOrder.getStatus().getIdent().contains("S0")) {
                        intent.setClass(context, TaskWaitGrabDetailActivity.class);
                    } else {
                        intent.setClass(context, TaskWaitCompleteDetailActivity.class);
                    }
                    intent.putExtra("id", historyOrder.getId());
                    context.startActivity(intent);
                }
            }
        });

        if (context != null) {
            if (context instanceof MineMenuHistoryOrderDetailActivity) {
                if (canLoadMore) {
                    // The threshold is five rows from the end. With 40 orders, binding position 35
                    // gives 5 and requests a page, while position 34 gives 6 and does not.
                    if (orders.size() - position <= 5) {
                        MineMenuHistoryOrderDetailActivity activity = (MineMenuHistoryOrderDetailActivity) context;
                        // Cleared before the call, so rows bound while the page loads do not
                        // request the same page again.
                        canLoadMore = false;
                        activity.loadNextPage();
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_mine_history_order_list_item, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    // 本次返回数量少于20条时不再加载更多
    public void updateCanLoadMore(int count) {
        // A page of 20 or more leaves paging open. With count 20 it stays true, and with count 19
        // no further page is requested.
        if (count < 20) {
            canLoadMore = false;
        } else {
            canLoadMore = true;
        }
    }


    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public Button btnCommunicate, btnLook;
        public TextView tvStatus, tvTitle, tvAddr, tvEarnMoney, tvTaskStatus, tvDesc;
        public ImageViewEx ivTaskIcon;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            btnCommunicate = itemView.findViewById(R.id.btnCommunicate);
            btnLook = itemView.findViewById(R.id.btnLook);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvAddr = itemView.findViewById(R.id.tvAddr);
            tvEarnMoney = itemView.findViewById(R.id.tvEarnMoney);
            tvTaskStatus = itemView.findViewById(R.id.tvTaskStatus);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            ivTaskIcon = itemView.findViewById(R.id.ivTaskIcon);
        }

        public void bind(TaskListModel taskListModel) {
            // When the model is null, the text fields keep whatever an earlier binding left in
            // them, but the buttons still get new listeners.
            if (taskListModel != null) {
                tvTitle.setText(taskListModel.getName());
                tvTaskStatus.setText(taskListModel.getStatus().getName());
                // The amount is divided by 100 and shown with two decimals, so 12345 becomes
                // "123.45". String.format uses the default locale, so the decimal separator can
                // differ between devices.
                tvEarnMoney.setText(String.format("%.2f", taskListModel.getPayable() / 100.0f));
                tvDesc.setText(taskListModel.getDesc());
                ivTaskIcon.loadImage(ApiUrls.buildFullUrl("anjia", taskListModel.getIcon(), "!poster"), "poster", R.drawable.ic_task_list_service_repair_1_512px);

                if (taskListModel.getAddress() != null) {
                    // The parts are joined with no separator, and a null part prints as "null".
                    tvAddr.setText(taskListModel.getAddress().getProvince() + taskListModel.getAddress().getCity() + taskListModel.getAddress().getRegion() + taskListModel.getAddress().getDetailAddress());

                }
            }

            btnCommunicate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    alertDialog.setContentText("是否呼叫买家");
                    alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // ACTION_DIAL only opens the dialer with the number filled in. Without
                            // a phone number a message is shown and the dialog stays open, because
                            // dismiss is called only in the dial branch.
                            if (taskListModel.getAddress() != null && taskListModel.getAddress().getPhone() != null) {
                                Intent phone = new Intent(Intent.ACTION_DIAL);
                                phone.setData(Uri.parse("tel:" + taskListModel.getAddress().getPhone()));
                                context.startActivity(phone);
                                alertDialog.dismiss();
                            } else {
                                MessageAlert.showMessage(context, "用户暂无填写电话号码，请联系平台客服");
                            }
                        }
                    });
                    alertDialog.setCancelText(context.getResources().getString(R.string.cancel));
                    alertDialog.setConfirmText(context.getResources().getString(R.string.confirm));
                    alertDialog.show();
                }
            });


            btnLook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        clickable = false;

                        Intent intent = new Intent();
                        intent.setClass(context, TaskWaitCompleteDetailActivity.class);
                        // Unlike a card tap, btnLook always opens the wait-complete detail
                        // whatever the status, and it passes a null id when there is no model.
                        intent.putExtra("id", taskListModel != null ? taskListModel.getId() : null);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
