/*
 * Handles the confirm tap of the start-service dialog. It stores a row handler on the adapter and
 * closes the dialog. Then, when both an account and a model exist, it calls setOnWork with the row
 * id and the negation of the row's current on-work flag.
 */
package com.lanvevio.master.adapters.parentViewAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import api.AccountManager;
import api.TaskRequest;

public class StartServiceConfirmListener implements SweetAlertDialog.OnSweetClickListener {
        public final StartServiceClickListener clickListener;
        public final SweetAlertDialog confirmDialog;

        public StartServiceConfirmListener(StartServiceClickListener startServiceClickListener, SweetAlertDialog confirmDialog) {
            clickListener = startServiceClickListener;
            this.confirmDialog = confirmDialog;
        }

        @Override
        public void onClick(SweetAlertDialog dialog) {
            clickListener.holder.getOuter().handler = clickListener.holder.createHandler(confirmDialog, clickListener.model);
            dialog.dismiss();
            if (AccountManager.accountModel != null) {
                if (clickListener.model != null) {
                    TaskRequest taskRequest = new TaskRequest(clickListener.holder.getOuter().fragment.getContext());
                    taskRequest.setHandler(clickListener.holder.getOuter().handler);
                    // For a row not on work this sends true. On success, the handler flips the
                    // model's flag and locks the button as in service.
                    taskRequest.setOnWork(clickListener.model.getId(), !clickListener.model.isOnWork());
                }
            }
        }
    }
