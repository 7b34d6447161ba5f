/*
 * Handles the grab button on a task row. When the worker is on service it opens a warning dialog
 * asking whether to grab the order, and binds a GrabConfirmListener to the confirm button.
 * Otherwise it shows a short message and stops. The fragment is reached through the row holder's
 * outer adapter.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.models.task.TaskListModel;

import api.AccountManager;
import ui.MessageAlert;

public class GrabClickListener implements View.OnClickListener {
        public final TaskListAdapter.ItemViewHolder holder;
        public final TaskListModel model;

        public GrabClickListener(TaskListAdapter.ItemViewHolder itemViewHolder, TaskListModel model) {
            this.holder = itemViewHolder;
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            // The on-service check runs before any dialog is built, so nothing is offered or sent
            // while the worker is off service.
            if (!AccountManager.accountModel.isOnService()) {
                MessageAlert.showFromFragment(holder.getOuter().fragment, "请先开启工作状态", 800);
                return;
            }
            SweetAlertDialog dialog = new SweetAlertDialog(holder.getOuter().fragment.getContext(), SweetAlertDialog.WARNING_TYPE);
            dialog.setContentText("是否抢此单？");
            dialog.setCancelText(holder.getOuter().fragment.getString(R.string.cancel));
            GrabConfirmListener confirmListener = new GrabConfirmListener(this, dialog);
            dialog.setConfirmButton(R.string.grab_order, confirmListener);

            dialog.show();

        }
    }
