/*
 * Handles the confirm tap of the reject dialog, and reaches the row, its model and the adapter's
 * fragment through the RejectClickListener it holds. It replaces the adapter's shared handler with
 * one built for this row before it closes the dialog.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import api.AccountManager;
import api.TaskRequest;

/**
 * Runs when a rejection is confirmed. It sends takeOrder with accept=false and amount 0, and the
 * result arrives on this row's handler under the taking-order code.
 */
public class RejectConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        public final RejectClickListener clickListener;
        public final SweetAlertDialog confirmDialog;

        public RejectConfirmListener(RejectClickListener rejectClickListener, SweetAlertDialog confirmDialog) {
            clickListener = rejectClickListener;
            this.confirmDialog = confirmDialog;
        }

        @Override
        public void onClick(SweetAlertDialog dialog) {
            clickListener.holder.getOuter().handler = clickListener.holder.createHandler(confirmDialog, clickListener.model);
            dialog.dismiss();
            // The request goes out only when both the account and the model are present. On a
            // reply with status 1, the handler refreshes the wait-complete list and shows the
            // server message.
            if (AccountManager.accountModel != null) {
                if (clickListener.model != null) {
                    TaskRequest taskRequest = new TaskRequest(clickListener.holder.getOuter().fragment.getContext());
                    taskRequest.setHandler(clickListener.holder.getOuter().handler);
                    taskRequest.takeOrder(clickListener.model.getId(), false, 0, "");
                }
            }
        }
    }
