/*
 * Shows a worker's certificates as a list of names, one inflated row each. setCerts swaps in a new
 * list, and each row shows the certificate's name.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.models.workerOrder.WorkerCertModel;

import java.util.ArrayList;
import java.util.List;

public class MasterDetailCertListAdapter extends RecyclerView.Adapter<MasterDetailCertListAdapter.CertViewHolder> {

    private final Context context;
    /**
     * Starts empty so that getItemCount works before setCerts is called.
     */
    private List<WorkerCertModel> certs = new ArrayList<>();

    public MasterDetailCertListAdapter(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull CertViewHolder holder, int position) {
        holder.bind(this.certs.get(position));
    }

    @NonNull
    @Override
    public CertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CertViewHolder(LayoutInflater.from(this.context).inflate(R.layout.view_master_detail_cert_list_item, parent, false));
    }

    public void setCerts(List<WorkerCertModel> certs){
        // A null argument keeps the current list. A non-null list is stored by reference, and
        // callers still need to notify the adapter.
        if (certs != null){
            this.certs = certs;
        }
    }

    @Override
    public int getItemCount() {
        return this.certs.size();
    }

    public class CertViewHolder extends RecyclerView.ViewHolder{
        private TextView certText;

        public CertViewHolder(@NonNull View itemView) {
            super(itemView);
            certText = itemView.findViewById(R.id.tvCert);
        }

        public void bind(WorkerCertModel cert){
            certText.setText(cert.getName());
        }
    }
}
