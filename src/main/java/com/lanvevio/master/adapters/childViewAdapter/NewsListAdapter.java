/*
 * Lists message conversations. Each row shows the sender's avatar, nickname, a factory tag, an
 * unread badge and a preview of the last message with its date or time. Tapping a row zeroes its
 * unread count, redraws the list and opens NewsMessageDetailActivity with the conversation. The
 * shared clickable flag then blocks further taps until setClickable(true) is called. A long press
 * opens a menu with two choices. Delete drops the conversation from AccountManager's status cache
 * by id and from this list by sender. Unread sets that row's badge to 1.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.NewsMessageDetailActivity;
import com.lanvevio.master.controls.NewsUnreadBtnControl;
import com.lanvevio.master.models.message.MsgBaseModel;
import com.lanvevio.master.models.message.MsgUQueryModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;

import app.config.ApiUrls;

import util.DateTextUtils;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ItemViewHolder> {

    public List<MsgUQueryModel> messages = new ArrayList<>();
    public Context context;
    /**
     * One flag for all rows: the first tap clears it, so a double tap cannot open two detail
     * screens.
     */
    public boolean clickable = true;

    public NewsListAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_news_list_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final MsgUQueryModel message = messages.get(position);
        holder.bind(message);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickable) {
                    clickable = false;
                    Intent intent = new Intent();
                    // The count is cleared on the model before the redraw, so the rebind shows a
                    // zero badge and no [N] prefix.
                    message.setNewCount(0);
                    notifyDataSetChanged();
                    // The whole conversation model is passed under "group", after its count was
                    // zeroed.
                    intent.putExtra("group", message);
                    intent.setClass(context, NewsMessageDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popup = new PopupMenu(context,view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.msg_list_menu,popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()){
                            case R.id.del:{
                                //删除对应的消息分组
                                AccountManager.statusCache.deleteGroup(message.getId());
                                // The list entry is found by sender, turned into a string by
                                // concatenation, not by the position bound to this row.
                                removeConversation("" + message.getFromUser());
                                break;
                            }
                            case R.id.unread:{
                                // Only the badge view is set to 1; the model's new count is left
                                // as it was.
                                holder.unreadButton.setUnread(1);
                                break;
                            }
                        }
                        // Both menu items end here, and false reports the click as not consumed.
                        return false;
                    }
                });
                popup.show();//showing popup menu
                return true;
            }
        });
    }

    /**
     * Scans from the start for the first conversation whose sender equals fromUser. It removes
     * only that one and notifies a one-row removal at its index. If none matches, the index ends
     * at -1 and nothing is notified. For example, with senders a, b, c and fromUser b, the index
     * stops at 1.
     */
    public void removeConversation(String fromUser){
        int index = 0;
        while(true){
            if(index >= messages.size()){
                index = -1;
                break;
            }
            MsgUQueryModel model = messages.get(index);
            if(model.getFromUser().equals(fromUser)){
                messages.remove(model);
                break;
            }
            index++;
        }
        if(index > -1){
            notifyItemRangeRemoved(index, 1);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Null or empty clears the rows. Any other list replaces them by reference.
     */
    public void setMessages(List<MsgUQueryModel> messages){
        if(messages == null || messages.size()<=0){
            this.messages.clear();
        }else{
            this.messages = messages;
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageViewEx icon;
        public TextView nick;
        public TextView text;
        public TextView time;
        public TextView factory;
        public NewsUnreadBtnControl unreadButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.ivIcon);
            this.nick = itemView.findViewById(R.id.tvNick);
            this.text = itemView.findViewById(R.id.tvText);
            this.time = itemView.findViewById(R.id.tvTime);
            this.factory = itemView.findViewById(R.id.tvFactory);
            this.unreadButton = itemView.findViewById(R.id.NewNumber);
        }

        public void bind(MsgUQueryModel model){

            icon.loadImage(ApiUrls.buildFullUrl("anjia", model.getFromIcon(), "!user_head"),
                    "head_icon",
                    R.drawable.ic_common_default_head_128px,
                    R.drawable.ic_common_default_head_128px
            );
            // A null nickname falls back to the no_nick string resource.
            nick.setText(model.getFromNick() != null ? model.getFromNick() : context.getString(R.string.no_nick));
            unreadButton.setUnread(model.getNewCount());

            // The type is checked for blankness before equals. Only "F" shows the factory tag; any
            // other or blank type hides it.
            if(!DateTextUtils.isBlank(model.getFromType()) && model.getFromType().equals("F")){
                //显示厂家标签
                factory.setVisibility(View.VISIBLE);
            }else{
                factory.setVisibility(View.GONE);
            }

            //显示最后一条消息
            MsgBaseModel lastMsg = model.getLastMsg();
            if(lastMsg!=null){
                String dateText;
                // Create time is split at its first space. For today, the part from the space on
                // is shown, space included, and the preview is capped at 10 ems. Otherwise the
                // part before the space is shown and the cap is 18 ems.
                if(DateTextUtils.isToday(lastMsg.getCreateTime())){
                    dateText = lastMsg.getCreateTime().substring(lastMsg.getCreateTime().indexOf(" "));
                    text.setMaxEms(10);
                }else{
                    dateText = lastMsg.getCreateTime().substring(0, lastMsg.getCreateTime().indexOf(" "));
                    text.setMaxEms(18);
                }

                time.setText(dateText);

                String preUnread = "";
                //未读数量大于1，预览显示为[N]标签。如果只有1条不显示
                if(model.getNewCount()>1){
                    preUnread = "[" + model.getNewCount() + "]";
                }

                String previewText;
                // Type "V" shows a voice placeholder and "T" shows the message text. Every other
                // type falls through to the image placeholder, each after the unread prefix.
                if(lastMsg.getType().equals("V")){
                    previewText = preUnread + "[语音信息]";
                }else if(lastMsg.getType().equals("T")){
                    previewText = preUnread + lastMsg.getText();
                }else{
                    previewText = preUnread + "[图片信息]";
                }

                text.setText(previewText);
            }
        }
    }
}
