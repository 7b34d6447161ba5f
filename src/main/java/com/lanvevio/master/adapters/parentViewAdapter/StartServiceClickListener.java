/*
 * Handles the start-service button, which is shown on rows whose status ident contains S2. When
 * the worker is off service it refuses with a short message. Otherwise it opens a warning dialog
 * with the start-service text, and binds the confirm button to StartServiceConfirmListener.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanvevio.master.R;
import com.lanvevio.master.models.task.TaskListModel;

import api.AccountManager;
import ui.MessageAlert;

public class StartServiceClickListener implements View.OnClickListener {
        public final TaskListAdapter.ItemViewHolder holder;
        public final TaskListModel model;

        public StartServiceClickListener(TaskListAdapter.ItemViewHolder itemViewHolder, TaskListModel model) {
            this.holder = itemViewHolder;
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            // bind disables this button once the row is on work, so this path is reached only for
            // rows not yet in service.
            if (!AccountManager.accountModel.isOnService()) {
                MessageAlert.showFromFragment(holder.getOuter().fragment, "请先开启工作状态", 800);
                return;
            }
            SweetAlertDialog dialog = new SweetAlertDialog(holder.getOuter().fragment.getContext(), SweetAlertDialog.WARNING_TYPE);
            dialog.setContentText(holder.getOuter().fragment.getResources().getString(R.string.start_service_detail));
            dialog.setCancelText(holder.getOuter().fragment.getResources().getString(R.string.cancel));
            StartServiceConfirmListener confirmListener = new StartServiceConfirmListener(this, dialog);
            // The dialog is given to the confirm listener, which passes it to createHandler.
            dialog.setConfirmButton(R.string.confirm, confirmListener);

            dialog.show();
        }
    }
