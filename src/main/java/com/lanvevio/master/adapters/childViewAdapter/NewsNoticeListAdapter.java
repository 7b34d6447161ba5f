/*
 * Lists notices, each showing a title, body text and create time, in a RecyclerView filled by the
 * host activity through setMessages, addMessage and addMessages. Paging uses a flag:
 * setCanLoadMore sets it when a fetched page holds at least 20 notices, and binding any of the
 * first five rows while it is set clears it and calls NewsNoticeActivity.requestHistory. Rows are
 * plain text with no click handling.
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
import com.lanvevio.master.activities.NewsNoticeActivity;
import com.lanvevio.master.models.message.MsgBaseModel;

import java.util.ArrayList;
import java.util.List;

public class NewsNoticeListAdapter extends RecyclerView.Adapter<NewsNoticeListAdapter.ItemViewHolder> {

    public Context context;

    /**
     * Null until setMessages or addMessage supplies a list. addMessages does not create it, so it
     * throws if called first.
     */
    public List<MsgBaseModel> messages;

    /**
     * Starts true so the first bind near the top can request older notices.
     */
    public boolean canLoadMore = true;

    public NewsNoticeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends one notice and creates the list on first use; null is ignored and no notify call is
     * made.
     */
    public void addMessage(MsgBaseModel msgModel) {
        if (msgModel != null) {
            if (this.messages == null) {
                this.messages = new ArrayList<>();
            }
            this.messages.add(msgModel);
        }
    }

    /**
     * A null or empty batch leaves the notices unchanged. top=true prepends the batch above the
     * existing rows. The caller must notify the adapter.
     */
    public void addMessages(List<MsgBaseModel> history, boolean top) {
        if (history != null && history.size() > 0) {
            if (top) {
                this.messages.addAll(0, history);
            } else {
                this.messages.addAll(history);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // An out-of-range position skips binding, but the history check still runs.
        if (position < this.messages.size()) {
            holder.bind(this.messages.get(position));
        }

        // Ask the activity for older notices once the top of the list is reached
        if (context != null && context instanceof NewsNoticeActivity) {
            // Rows 0 to 4 count as near the top; clearing the flag first keeps later binds from
            // repeating the request until setCanLoadMore sets it again.
            if (this.canLoadMore && position < 5) {
                this.canLoadMore = false;
                ((NewsNoticeActivity) context).requestHistory();
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_news_notice_list_item, parent, false));
    }

    /**
     * A non-empty list replaces the reference; null or empty clears the current list in place.
     */
    public void setMessages(List<MsgBaseModel> messages) {
        if (messages != null && messages.size() > 0) {
            this.messages = messages;
        } else if (this.messages != null) {
            this.messages.clear();
        }
    }

    /**
     * A size of 19 disables loading, while 20 or more enables it.
     */
    public void setCanLoadMore(int listSize) {
        if (listSize < 20) {
            this.canLoadMore = false;
        } else {
            this.canLoadMore = true;
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 while the list is still null.
        return this.messages != null ? this.messages.size() : 0;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView contentText;
        public TextView timeText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tvTitle);
            contentText = itemView.findViewById(R.id.tvText);
            timeText = itemView.findViewById(R.id.tvTime);
        }

        public void bind(MsgBaseModel model) {
            titleText.setText(model.getTitle());
            contentText.setText(model.getText());
            timeText.setText(model.getCreateTime());
        }
    }

}
