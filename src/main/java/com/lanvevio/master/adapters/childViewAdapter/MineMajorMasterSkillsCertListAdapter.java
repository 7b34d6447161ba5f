/*
 * Lists the user's skill certificates with their approval state and handles editing and deleting
 * them. A tap opens MineMajorMasterSkillsCertDetailActivity in edit mode for that certificate. A
 * long press offers delete or cancel. Deleting sends the request through AccountManager, drops the
 * item from the list and asks the owning MineMajorMasterSkillsActivity to refresh it.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.MineMajorMasterSkillsActivity;
import com.lanvevio.master.activities.MineMajorMasterSkillsCertDetailActivity;
import com.lanvevio.master.models.account.MasterCertModel;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;

public class MineMajorMasterSkillsCertListAdapter extends RecyclerView.Adapter<MineMajorMasterSkillsCertListAdapter.CertViewHolder> {

    private final MineMajorMasterSkillsActivity activity;
    private List<MasterCertModel> certs = new ArrayList<>();

    public MineMajorMasterSkillsCertListAdapter(MineMajorMasterSkillsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(@NonNull CertViewHolder holder, int position) {
        MasterCertModel cert = this.certs.get(position);
        holder.bind(cert);

        // Listeners are set again on every bind, so a recycled row always acts on the certificate
        // it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转编辑证书界面
                Intent intent = new Intent();
                intent.setClass(activity, MineMajorMasterSkillsCertDetailActivity.class);
                intent.putExtra("type", "edit");
                // The certificate travels as an intent extra, so MasterCertModel has to match one
                // of putExtra's Serializable or Parcelable overloads.
                intent.putExtra("model", cert);
                // With request code 171, the detail screen's result comes back to the owning
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 171);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 弹窗删除证书
                final String[] items = new String[]{activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.cancel)};
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the delete label, in the order of the items array. Any other
                        // choice just dismisses the dialog.
                        if (which == 0) {
                            AccountManager accountManager = new AccountManager(activity);
                            accountManager.deleteCert(cert.getCertNum());
                            // The row is removed from the local list right after the delete call
                            // is made, without waiting for its result, and then the activity
                            // refreshes the list.
                            certs.remove(cert);
                            activity.refreshCertList();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                alertBuilder.create().show();
                // Returning true consumes the long press, so the plain click does not fire as
                // well.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public CertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CertViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_mine_major_master_skills_cert_list_item, parent, false));
    }

    /**
     * A null argument keeps the current list. A non-null list is used by reference, so the
     * removals made on delete also change the caller's list.
     */
    public void setCerts(List<MasterCertModel> certs) {
        if (certs != null) {
            this.certs = certs;
        }
    }

    @Override
    public int getItemCount() {
        return this.certs.size();
    }

    public class CertViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView verifyText;

        public CertViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCert);
            verifyText = itemView.findViewById(R.id.tvVerify);
        }

        public void bind(MasterCertModel cert) {
            nameText.setText(cert.getName());
            // 设置认证情况
            if (cert.getVerify() == 0) {
                // 处理中
                verifyText.setText(R.string.approvaling);
                verifyText.setTextColor(activity.getColor(R.color.grey6));
                verifyText.setBackground(activity.getResources().getDrawable(R.drawable.shape_mine_major_master_skills_cert_black_btn));
            } else if (cert.getVerify() == 1) {
                // 认证成功
                verifyText.setText(R.string.approval);
                verifyText.setTextColor(activity.getColor(R.color.anjiaColorPrimary));
                verifyText.setBackground(activity.getResources().getDrawable(R.drawable.shape_mine_major_master_skills_cert_anjiacolor_btn));
            } else if (cert.getVerify() == 2) {
                // 认证失败
                verifyText.setText(R.string.approval_failed);
                verifyText.setTextColor(activity.getColor(R.color.red));
                verifyText.setBackground(activity.getResources().getDrawable(R.drawable.shape_mine_major_master_skills_cert_red_btn));
            }
        }
    }
}
