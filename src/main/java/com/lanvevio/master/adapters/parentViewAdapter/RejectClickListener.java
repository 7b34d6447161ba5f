/*
 * Handles the reject-order button, which is shown on rows whose status ident contains S1. An
 * off-service worker gets a short message instead. Otherwise a warning dialog opens with the
 * reject text resource, and its confirm button, labelled still_reject, hands off to
 * RejectConfirmListener together with the dialog itself.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.models.task.TaskListModel;

import api.AccountManager;
import ui.MessageAlert;

public class RejectClickListener implements View.OnClickListener {
        public final TaskListAdapter.ItemViewHolder holder;
        public final TaskListModel model;

        public RejectClickListener(TaskListAdapter.ItemViewHolder itemViewHolder, TaskListModel model) {
            this.holder = itemViewHolder;
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            if (!AccountManager.accountModel.isOnService()) {
                MessageAlert.showFromFragment(holder.getOuter().fragment, "请先开启工作状态", 800);
                return;
            }
            SweetAlertDialog dialog = new SweetAlertDialog(holder.getOuter().fragment.getContext(), SweetAlertDialog.WARNING_TYPE);
            dialog.setContentText(holder.getOuter().fragment.getResources().getString(R.string.reject_order_detail));
            dialog.setCancelText(holder.getOuter().fragment.getResources().getString(R.string.cancel));
            // The dialog is passed along so that createHandler receives it later, when the
            // rejection is confirmed.
            RejectConfirmListener confirmListener = new RejectConfirmListener(this, dialog);
            dialog.setConfirmButton(R.string.still_reject, confirmListener);

            dialog.show();
        }
    }
