/*
 * Renders a chat conversation in a RecyclerView where each row shows one message from either the
 * current user or the other party, as text, an image or a voice clip. The host activity fills the
 * list through setMessages, addMessage and addMessages, and calls setCanLoadMore with the size of
 * each fetched page. Binding any of the first five rows while canLoadMore is true clears the flag
 * and asks NewsMessageDetailActivity for older history. Tapping an image stores the tapped view
 * and message id in parentView and currentId, which showImages later uses to open the picture
 * viewer. Voice rows play through AudioPlayer and mark the message read when playback ends.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.activities.GeneralViewPictureActivity;
import com.lanvevio.master.activities.NewsMessageDetailActivity;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.message.MsgBaseModel;
import com.lanvevio.master.models.message.MsgUQueryModel;
import com.lanvevio.master.models.message.Recorder;
import com.lanvevio.master.utils.FileUtil;
import com.lanvevio.master.views.ImageViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pw.xiaohaozi.bubbleview.BubbleView;

import api.AccountManager;
import api.AudioPlayer;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.WeakCache;
import ui.MessageAlert;
import util.DateTextUtils;

public class NewsMessageDetailListAdapter extends RecyclerView.Adapter<NewsMessageDetailListAdapter.ItemViewHolder> {

    /**
     * Used for inflation and alerts; image taps cast it to NewsMessageDetailActivity and
     * showImages casts it to Activity, so those paths need the hosting activity here.
     */
    public Context context;

    /**
     * Rows in display order; null until setMessages or addMessage supplies a list, and
     * getItemCount reports 0 meanwhile.
     */
    public List<MsgBaseModel> messages;

    /**
     * Supplies the other party's avatar for incoming rows in bindSide.
     */
    public MsgUQueryModel query;

    /**
     * Gates history requests from onBindViewHolder; it starts true so the first bind near the top
     * can trigger a request.
     */
    public boolean canLoadMore = true;

    /**
     * Image view last tapped; showImages does nothing while this is null, so the viewer opens only
     * after an image tap has set it.
     */
    public View parentView;

    /**
     * Id of the message whose image was tapped, handed to the viewer as "curId".
     */
    public long currentId;

    /**
     * The message list is not created here, so the adapter is empty until it is filled.
     */
    public NewsMessageDetailListAdapter(Context context, MsgUQueryModel query) {
        this.context = context;
        this.query = query;
    }

    /**
     * Appends one message and creates the list on first use; a null message is ignored, and no
     * notify call is made.
     */
    public void addMessage(MsgBaseModel msgModel) {
        if (msgModel != null) {
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(msgModel);
        }
    }

    /**
     * A null or empty batch leaves the list unchanged. top=true
     * prepends the batch, which keeps older history above the current rows. No notify call is made
     * here, so the caller must refresh the adapter.
     */
    public void addMessages(List<MsgBaseModel> history, boolean top) {
        if (history != null && history.size() > 0) {
            if (top) {
                messages.addAll(0, history);
            } else {
                messages.addAll(history);
            }
        }
    }

    /**
     * Create time of the last row, or null when the list is null or empty.
     */
    public String getLastCreateTime() {
        String time = null;

        if (this.messages != null && this.messages.size() > 0) {
            time = this.messages.get(this.messages.size() - 1).getCreateTime();
        }

        return time;
    }

    /**
     * Linear search by id: the first match gets its downloaded flag set and only that row is
     * refreshed, which lets the voice tap handler of an incoming clip play it; an unknown id
     * changes nothing.
     */
    public void markDownloaded(long msgId) {
        if (this.messages != null && this.messages.size() > 0) {
            for (int i = 0; i < this.messages.size(); i++) {
                if (this.messages.get(i).getId() == msgId) {
                    this.messages.get(i).setDownloaded(1);
                    this.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The media list goes into WeakCache under "images" rather than into the intent, and the
     * viewer is started from context, so context must be an Activity when this runs.
     */
    public void showImages(List<MediaCenterModel.MediaInfo> medias) {
        if (parentView != null) {
            Intent intent = new Intent();
            intent.setClass(context, GeneralViewPictureActivity.class);
            intent.putExtra("curId", currentId);
            WeakCache.getInstance().put("images", medias);
            ((Activity) context).overridePendingTransition(R.anim.bottom_pop_in_anim, R.anim.bottom_pop_out_anim);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return this.messages != null ? this.messages.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // An out-of-range position skips binding, but the history check below still runs.
        if (position < this.messages.size()) {
            holder.bind(this.messages.get(position));
        }

        // Ask the activity for older messages once the top of the list is reached
        if (context != null && context instanceof NewsMessageDetailActivity) {
            // Positions 0 to 4 count as near the top, so scrolling up to row 3 triggers a request;
            // clearing the flag first stops every later bind in that range from sending another
            // one until setCanLoadMore sets it again.
            if (this.canLoadMore && position < 5) {
                this.canLoadMore = false;
                ((NewsMessageDetailActivity) context).requestHistory();
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_news_message_detail_list_item, parent, false));
    }

    /**
     * A non-empty list replaces the reference, so the adapter then holds the caller's list itself;
     * a null or empty list clears the current list in place instead of dropping it.
     */
    public void setMessages(List<MsgBaseModel> messages) {
        if (messages != null && messages.size() > 0) {
            this.messages = messages;
        } else if (this.messages != null) {
            this.messages.clear();
        }
    }

    /**
     * A page smaller than 20 is taken as the end of history: a size of 19 disables loading and 20
     * re-enables it.
     */
    public void setCanLoadMore(int listSize) {
        if (listSize < 20) {
            this.canLoadMore = false;
        } else {
            this.canLoadMore = true;
        }
    }

    /**
     * Each row layout holds a "yours" set and a "mine" set of views; because holders are reused,
     * bind resets them all and then shows one side and one content type.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView yoursText;
        public TextView mineText;
        public ImageViewEx yoursIcon;
        public ImageViewEx mineIcon;
        public ImageViewEx yoursImage;
        public ImageViewEx mineImage;
        public BubbleView yoursBubble;
        public BubbleView mineBubble;
        public ViewGroup yoursLayout;
        public ViewGroup mineLayout;
        public ViewGroup yoursVoiceLayout;
        public TextView yoursVoiceTime;
        public ImageView yoursVoiceNull;
        public ImageView yoursVoiceIcon;
        public ViewGroup mineVoiceLayout;
        public TextView mineVoiceTime;
        public ImageView mineVoiceNull;
        public ImageView mineVoiceIcon;
        public TextView createTimeText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            yoursText = itemView.findViewById(R.id.tvYours);
            mineText = itemView.findViewById(R.id.tvMine);
            createTimeText = itemView.findViewById(R.id.tvCreateTime);
            yoursIcon = itemView.findViewById(R.id.ivYoursIcon);
            mineIcon = itemView.findViewById(R.id.ivMineIcon);
            yoursImage = itemView.findViewById(R.id.ivYours);
            mineImage = itemView.findViewById(R.id.ivMine);
            yoursBubble = itemView.findViewById(R.id.layoutYoursBubble);
            mineBubble = itemView.findViewById(R.id.layoutMineBubble);
            yoursLayout = itemView.findViewById(R.id.layoutYours);
            mineLayout = itemView.findViewById(R.id.layoutMine);
            yoursVoiceLayout = itemView.findViewById(R.id.layoutYoursVoice);
            // Voice subviews are looked up inside their own layouts.
            yoursVoiceTime = yoursVoiceLayout.findViewById(R.id.tvYTime);
            yoursVoiceNull = yoursVoiceLayout.findViewById(R.id.ivYVoiceNull);
            yoursVoiceIcon = yoursVoiceLayout.findViewById(R.id.ivYVoice);
            mineVoiceLayout = itemView.findViewById(R.id.layoutMineVoice);
            mineVoiceTime = mineVoiceLayout.findViewById(R.id.tvMTime);
            mineVoiceNull = mineVoiceLayout.findViewById(R.id.ivMVoiceNull);
            mineVoiceIcon = mineVoiceLayout.findViewById(R.id.ivMVoice);

            // Long-pressing a bubble or a text view opens the message popup anchored to that view.
            yoursBubble.setOnLongClickListener(new MsgItemLongClickListener(yoursBubble));
            mineBubble.setOnLongClickListener(new MsgItemLongClickListener(mineBubble));
            yoursText.setOnLongClickListener(new MsgItemLongClickListener(yoursText));
            mineText.setOnLongClickListener(new MsgItemLongClickListener(mineText));
        }

        public void bind(MsgBaseModel model) {
            // A show-time value of 1 puts a time header above the row.
            if (model.getShowTime() == 1) {
                final String now = DateTextUtils.formatDateTime(new Date());
                // A comparison result of 2 shows the full create time; any other result shows the
                // substring starting at the first space, leading space included, so the create
                // time must contain a space.
                final int type = DateTextUtils.compareDateTime(model.getCreateTime(), now);

                createTimeText.setVisibility(View.VISIBLE);

                if (type == 2) {
                    createTimeText.setText(model.getCreateTime());
                } else {
                    createTimeText.setText(model.getCreateTime().substring(model.getCreateTime().indexOf(" ")));
                }
            } else {
                createTimeText.setVisibility(View.GONE);
            }

            // Resets both sides before the switch below turns on a single content view.
            this.bindSide(model.getMine());

            // Each type case turns on one view: "T" text, "I" image, "V" voice; any other type
            // leaves the side's bubble showing with no content.
            if (model.getMine() == 1) {
                switch (model.getType()) {
                    case "T":
                        mineText.setVisibility(View.VISIBLE);
                        mineText.setText(model.getText());
                        break;
                    case "I":
                        mineImage.setVisibility(View.VISIBLE);
                        String myImgUrl = ApiUrls.buildFullUrl("anjia", model.getImages(), "!poster");
                        mineImage.loadImage(myImgUrl, "poster");
                        // The image replaces the bubble, so the bubble is hidden.
                        mineBubble.setVisibility(View.GONE);
                        mineImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Records the tapped view and message so showImages can open the
                                // viewer at this message once the activity has loaded the images.
                                parentView = mineImage;
                                currentId = model.getId();
                                ((NewsMessageDetailActivity) context).loadImages();
                            }
                        });
                        break;
                    case "V":
                        // When parsing yields null, the voice layout stays hidden as bindSide left
                        // it.
                        Recorder recorder = JSON.parseObject(model.getVoice(), Recorder.class);
                        if (recorder != null) {
                            mineVoiceLayout.setVisibility(View.VISIBLE);
                            mineVoiceIcon.setVisibility(View.GONE);
                            // The VoiceNull marker shows while status is 0 and is hidden once
                            // playback completes.
                            if (model.getStatus() == 0) {
                                mineVoiceNull.setVisibility(View.VISIBLE);
                            } else {
                                mineVoiceNull.setVisibility(View.GONE);
                            }
                            // The duration is rounded to the nearest whole number, so 3.6 shows as
                            // 4 followed by a double quote mark.
                            mineVoiceTime.setText("语音信息 " + Math.round(recorder.getTime()) + "\"");
                            mineVoiceTime.setVisibility(View.VISIBLE);
                            mineVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Own clips play straight from recorder.getFileName() with no
                                    // download check, and the playing icon stays visible until
                                    // completion.
                                    mineVoiceIcon.setVisibility(View.VISIBLE);
                                    AudioPlayer.play(recorder.getFileName(), new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            // On completion the message is marked read in the
                                            // status cache and both indicators are hidden.
                                            AccountManager.statusCache.markRead(model.getId());
                                            mineVoiceNull.setVisibility(View.GONE);
                                            mineVoiceIcon.setVisibility(View.GONE);
                                            mineVoiceIcon.setBackgroundResource(R.drawable.ic_news_message_voice_play_128px);
                                        }
                                    });
                                }
                            });
                        }
                        break;
                }
            } else {
                switch (model.getType()) {
                    case "T":
                        yoursText.setVisibility(View.VISIBLE);
                        yoursText.setText(model.getText());
                        break;
                    case "I":
                        yoursImage.setVisibility(View.VISIBLE);
                        String yourImgUrl = ApiUrls.buildFullUrl("anjia", model.getImages(), "!poster");
                        yoursImage.loadImage(yourImgUrl, "poster");
                        yoursBubble.setVisibility(View.GONE);
                        yoursImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                parentView = yoursImage;
                                currentId = model.getId();
                                ((NewsMessageDetailActivity) context).loadImages();
                            }
                        });
                        break;
                    case "V":
                        Recorder recorder = JSON.parseObject(model.getVoice(), Recorder.class);
                        if (recorder != null) {
                            yoursVoiceLayout.setVisibility(View.VISIBLE);
                            yoursVoiceIcon.setVisibility(View.GONE);
                            if (model.getStatus() == 0) {
                                yoursVoiceNull.setVisibility(View.VISIBLE);
                            } else {
                                yoursVoiceNull.setVisibility(View.GONE);
                            }
                            yoursVoiceTime.setText("语音信息 " + Math.round(recorder.getTime()) + "\"");
                            yoursVoiceTime.setVisibility(View.VISIBLE);
                            yoursVoiceLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Incoming clips play only after markDownloaded has set the
                                    // flag; otherwise a short alert shows for 800 ms.
                                    if (model.getDownloaded() == 1) {
                                        yoursVoiceIcon.setVisibility(View.VISIBLE);
                                        // Setting status to 1 before playback means a later rebind
                                        // hides the VoiceNull marker.
                                        model.setStatus(1);
                                        // Fall back to the app cache when no recorder folder is configured
                                        String filePath = DateTextUtils.isBlank(AppConfig.recorderDir) ?
                                                context.getExternalCacheDir() + File.separator + "recorder_audios" : AppConfig.recorderDir;
                                        // The path is the base folder, a separator, then
                                        // recorder.getFilePath(); if that file does not exist,
                                        // nothing plays and no refresh happens.
                                        filePath += File.separator + recorder.getFilePath();
                                        if (FileUtil.fileExists(filePath)) {
                                            AudioPlayer.play(filePath, new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    AccountManager.statusCache.markRead(model.getId());
                                                    yoursVoiceNull.setVisibility(View.GONE);
                                                    yoursVoiceIcon.setVisibility(View.GONE);
                                                    yoursVoiceIcon.setBackgroundResource(R.drawable.ic_news_message_voice_play_128px);
                                                }
                                            });
                                            // Rebinds every row so the changed status is
                                            // reflected.
                                            notifyDataSetChanged();
                                        }
                                    } else {
                                        MessageAlert.showMessageFor(context, "语音暂未下载完成", 800L);
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        }

        /**
         * Hides every content view, then shows one side's layout, bubble and avatar; a mine value
         * of 1 selects the user's side and any other value selects the other party's. A null icon
         * hides the avatar instead of loading it.
         */
        public final void bindSide(int mine) {
            mineVoiceLayout.setVisibility(View.GONE);
            yoursVoiceLayout.setVisibility(View.GONE);
            yoursImage.setVisibility(View.GONE);
            yoursText.setVisibility(View.GONE);
            mineImage.setVisibility(View.GONE);
            mineText.setVisibility(View.GONE);

            if (mine == 1) {
                yoursLayout.setVisibility(View.GONE);
                yoursIcon.setVisibility(View.GONE);
                yoursBubble.setVisibility(View.GONE);
                mineLayout.setVisibility(View.VISIBLE);
                mineBubble.setVisibility(View.VISIBLE);
                // The user's avatar comes from the signed-in account model.
                if (AccountManager.accountModel.getIcon() == null) {
                    mineIcon.setVisibility(View.GONE);
                } else {
                    mineIcon.setVisibility(View.VISIBLE);
                    String url = ApiUrls.buildFullUrl("anjia", AccountManager.accountModel.getIcon(), "!poster");
                    mineIcon.loadImage(url, "poster");
                }
            } else {
                mineLayout.setVisibility(View.GONE);
                mineIcon.setVisibility(View.GONE);
                mineBubble.setVisibility(View.GONE);
                yoursLayout.setVisibility(View.VISIBLE);
                yoursBubble.setVisibility(View.VISIBLE);
                // The other party's avatar comes from the query the adapter was built with.
                if (query.getFromIcon() == null) {
                    yoursIcon.setVisibility(View.GONE);
                } else {
                    yoursIcon.setVisibility(View.VISIBLE);
                    String url = ApiUrls.buildFullUrl("anjia", query.getFromIcon(), "!poster");
                    yoursIcon.loadImage(url, "poster");
                }
            }
        }

    }

    /**
     * Opens the message popup menu when a bubble or text view is long-pressed.
     */
    public class MsgItemLongClickListener implements View.OnLongClickListener {

        public View view;

        public MsgItemLongClickListener(View view) {
            this.view = view;
        }

        @Override
        public boolean onLongClick(View view) {
            // The popup is anchored to the view passed to the constructor, not to the onLongClick
            // argument.
            PopupMenu popupMenu = new PopupMenu(context, this.view);
            popupMenu.getMenuInflater().inflate(R.menu.msg_detail_item_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Returning false leaves every menu item unhandled here.
                    return false;
                }
            });
            popupMenu.show();
            // Returning true consumes the long press, so no click is performed after it.
            return true;
        }
    }

}
