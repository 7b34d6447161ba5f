/*
 * Handles the confirm tap of the dialog opened by GrabClickListener, and reaches the row holder,
 * its model and the adapter's fragment through that listener. The grab branch of createHandler is
 * the one that reacts to a grab result: on success it refreshes the task lists.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import api.AccountManager;
import api.TaskRequest;

/**
 * Runs when the grab dialog is confirmed: builds the handler for this row, then sends the
 * grab request for the model.
 */
public class GrabConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        public final GrabClickListener clickListener;
        public final SweetAlertDialog confirmDialog;

        public GrabConfirmListener(GrabClickListener grabClickListener, SweetAlertDialog confirmDialog) {
            clickListener = grabClickListener;
            this.confirmDialog = confirmDialog;
        }

        @Override
        public void onClick(SweetAlertDialog dialog) {
            clickListener.holder.getOuter().handler =
                    clickListener.holder.createHandler(confirmDialog, clickListener.model);
            dialog.dismiss();
            // Without an account or a model, the dialog still closes but no request is sent.
            if (AccountManager.accountModel != null && clickListener.model != null) {
                TaskRequest taskRequest = new TaskRequest(clickListener.holder.getOuter().fragment.getContext());
                taskRequest.setHandler(clickListener.holder.getOuter().handler);
                taskRequest.grabTask(clickListener.model.getId());
            }
        }
    }
