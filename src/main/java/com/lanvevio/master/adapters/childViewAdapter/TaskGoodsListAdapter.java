/*
 * Shows each goods line of a task as a RecyclerView row: price, quantity, factory, bound door
 * title, first note and, when a goods id exists, the goods name and attribute. The adapter owns
 * the list, the context and a single clickEnabled flag, and the inner holders read all three, so a
 * tap in one row also blocks taps in every other row until the flag is restored. Tapping the size
 * area checks the account's service state and the door rule, then opens the size editor with door,
 * order and save-mode extras. Tapping the goods block opens the goods detail page.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.TaskDetailSizeEditActivity;
import com.lanvevio.master.activities.TaskGoodsDetailActivity;
import com.lanvevio.master.models.task.GoodsAttrListModel;
import com.lanvevio.master.models.task.TaskGoodsModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

import api.AccountManager;

import ui.MessageAlert;

import util.DateTextUtils;

/**
 * 任务处理-商品列表适配器
 */
public class TaskGoodsListAdapter extends RecyclerView.Adapter<TaskGoodsListAdapter.ItemViewHolder> {
    /**
     * Non-static holder so its listeners can reach the adapter's context, clickEnabled and
     * doorRequired fields.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ViewGroup layoutFactory;
        public ViewGroup layoutGoods;
        public ViewGroup layoutSizeSelect;
        public ViewGroup layoutSize;
        public ViewGroup layoutSizeTips;
        public ImageViewEx goodsPic;
        public ImageView attentionIcon;
        public TextView factoryName;
        public TextView goodsName;
        public TextView goodsAttr;
        public TextView goodsPrice;
        public TextView goodsCount;
        public TextView sizeText;
        public TextView sizeName;
        public TextView noteText;

        /**
         * Looks up every row view once. The info icon's listener is attached here rather than in
         * bind because it does not depend on the bound goods.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.layoutFactory = itemView.findViewById(R.id.layoutFactory);
            this.layoutGoods = itemView.findViewById(R.id.layoutGoods);
            this.layoutSizeSelect = itemView.findViewById(R.id.layoutSizeSelect);

            this.layoutSize = itemView.findViewById(R.id.layoutSize);
            this.layoutSizeTips = itemView.findViewById(R.id.layoutSizeTips);

            this.goodsPic = itemView.findViewById(R.id.ivGoodsPic);
            this.attentionIcon = itemView.findViewById(R.id.ivAttention);

            this.factoryName = itemView.findViewById(R.id.tvFactoryName);
            this.goodsName = itemView.findViewById(R.id.tvName);
            this.goodsAttr = itemView.findViewById(R.id.tvAttr);
            this.goodsPrice = itemView.findViewById(R.id.tvGoodsPrice);
            this.goodsCount = itemView.findViewById(R.id.tvGoodsCount);
            this.sizeText = itemView.findViewById(R.id.tvSize);
            this.sizeName = itemView.findViewById(R.id.tvSizeName);
            this.noteText = itemView.findViewById(R.id.tvNote);

            // Shows a warning dialog explaining that a bound door only needs measuring and
            // verifying, while an unbound one needs door info added and then verified; the confirm
            // button just dismisses it.
            this.attentionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    dialog.setContentText("若用户已经绑定洞口，则师傅仅需测量并验证该洞口；若用户未绑定洞口，则师傅应为该商品添加洞口信息并验证！");
                    dialog.setConfirmButton("我已了解", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        /**
         * Returns true when the goods status ident appears in either the wait-measure or the
         * wait-pay collection of AccountManager.statusConst, and false for a null goods. The
         * result decides the doorSave extra when doors are not required.
         */
        private boolean checkPendingStatus(TaskGoodsModel goods) {
            if (null != goods) {
                if (AccountManager.statusConst.getWaitMeasure().contains(goods.getStatus().getIdent())) {
                    return true;
                }

                if (AccountManager.statusConst.getWaitPay().contains(goods.getStatus().getIdent())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Fills the row from one goods model and rebinds the size-area listener, which captures
         * this goods so the editor receives its ids.
         */
        public void bind(TaskGoodsModel goods) {
            String goodsId = goods.getGoodsId();

            this.goodsPic.loadImage(ApiUrls.buildFullUrl("anjia", goods.getGoodsPic(), "!poster"), "poster", R.drawable.ic_common_img_not_520px);
            // Price is held in hundredths: 12345 becomes 12345f / 100 = 123.45, shown as "123.45".
            this.goodsPrice.setText(String.format("%.2f", (((float)goods.getGoodsPrice())/100)));
            this.goodsCount.setText("" + goods.getGoodsQuantity());
            this.factoryName.setText(goods.getFactoryName());
            // An unbound door clears the title to an empty string.
            this.sizeName.setText(goods.getDoor() != null ? goods.getDoor().getTitle() : "");

            // Only the first note is shown; with a null or empty note list the text view is not
            // touched.
            if (null != goods.getGoodsNote() && goods.getGoodsNote().size() > 0) {
                this.noteText.setText(goods.getGoodsNote().get(0).getNote());
            }

            // A blank goods id hides the goods name block, and both branches keep the factory
            // block visible.
            if (DateTextUtils.isBlank(goodsId)) {
                this.layoutFactory.setVisibility(View.VISIBLE);
                this.layoutGoods.setVisibility(View.GONE);
            } else {
                this.layoutFactory.setVisibility(View.VISIBLE);
                this.layoutGoods.setVisibility(View.VISIBLE);

                this.goodsName.setText(goods.getGoodsName());

                GoodsAttrListModel goodsAttrModel = goods.getGoodsAttr();
                if (null == goodsAttrModel) {
                    // INVISIBLE rather than GONE keeps the attribute line's space in the layout.
                    this.goodsAttr.setVisibility(View.INVISIBLE);
                } else {
                    this.goodsAttr.setVisibility(View.VISIBLE);
                    this.goodsAttr.setText(goodsAttrModel.getName());
                }
            }
            this.layoutSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce: the shared flag is cleared before any checks, and each early
                    // return below sets it back so that a rejected tap does not lock the list.
                    if (clickEnabled) {
                        clickEnabled = false;

                        // Rejects the tap while the account is not on service and shows a message
                        // for 800 ms.
                        if (!AccountManager.accountModel.isOnService()) { //未开启接单状态
                            clickEnabled = true;
                            MessageAlert.showMessageFor(context, "请先开启工作状态", 800L);
                            return;
                        } else if (doorRequired && goods.getDoor() == null) { //用户未填写洞口
                            /**
                             * 未填写洞口则提示
                             * */
                            clickEnabled = true;
                            MessageAlert.showMessageFor(context, "用户未填写洞口信息", 2000L);
                            return;
                        }

                        Intent intent = new Intent();
                        // Without a bound door the editor receives id "0"; otherwise it receives
                        // the door's own id.
                        if (goods.getDoor() == null) intent.putExtra("id", "0");
                        else intent.putExtra("id", goods.getDoor().getId());
                        intent.putExtra("orderId", goods.getOrderId());
                        intent.putExtra("orderDetailId", goods.getId());
                        // When doors are required doorSave is always false. Otherwise it is true
                        // only for goods waiting to be measured or paid, so a wait-pay goods with
                        // doorRequired false sends true.
                        intent.putExtra("doorSave", doorRequired ? false : checkPendingStatus(goods));
                        intent.setClass(context, TaskDetailSizeEditActivity.class);
                        ((Activity)(context)).startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Used to inflate rows, show dialogs and messages, and start activities. The size editor casts
     * it to Activity, so it must be one whenever size taps can happen.
     */
    public Context context;
    /**
     * Starts empty so getItemCount is 0 until setGoodsList supplies data.
     */
    public List<TaskGoodsModel> goodsList = new ArrayList<>();

    //防抖
    public boolean clickEnabled = true;

    /**
     * When true, goods without a bound door cannot open the size editor, and doorSave is sent as
     * false.
     */
    public boolean doorRequired;

    /**
     * Read from the hosting Activity's "payType" intent extra each time a holder is created. It
     * stays null when the context is not an Activity or the extra is absent.
     */
    public String payType;

    /**
     * doorRequired is a boxed Boolean that is unboxed on assignment, so it must not be null.
     */
    public TaskGoodsListAdapter(Context context, Boolean doorRequired) {
        super();
        this.context = context;
        this.doorRequired = doorRequired;
    }

    /**
     * The only shown way to re-enable taps after a click has opened a page, because neither click
     * path restores the flag once an activity is started.
     */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /**
     * Stores the caller's list by reference. Null is ignored and the current list kept, and
     * RecyclerView is not notified here.
     */
    public void setGoodsList(List<TaskGoodsModel> goodsList) {
        if (null != goodsList) {
            this.goodsList = goodsList;
        }
    }

    @Override
    public int getItemCount() {
        return this.goodsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {
        // goods is final so the listener below captures the item bound at this position.
        final TaskGoodsModel goods = this.goodsList.get(i);
        itemViewHolder.bind(goods);

        itemViewHolder.layoutGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same flag as the size area: after this opens the goods detail, all row
                // taps stay blocked until setClickEnabled(true).
                if (clickEnabled){
                    clickEnabled = false;
                    Intent intent = new Intent();
                    intent.setClass(context, TaskGoodsDetailActivity.class);
                    intent.putExtra("id", goods.getGoodsId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_task_goods_list_item, viewGroup, false));

        if (context instanceof Activity){
            payType = ((Activity)context).getIntent().getStringExtra("payType");
        }
        return holder;
    }
}
