/*
 * Shows a small translucent square dialog while a voice message is recorded and switches its icons
 * and hint text between the recording, release-to-cancel and too-short states. show must run
 * first, because every other method acts only while the dialog is showing. dismiss drops the
 * Dialog, so a later show builds a fresh one and looks up its views again.
 */
package api;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevio.master.R;

public class VoiceRecordDialog {

    public Context context;
    public Dialog dialog;

    public ImageView voiceIcon;
    public ImageView volumeIcon;
    public TextView cancelText;

    public VoiceRecordDialog(Context context) {
        this.context = context;
    }

    /**
     * If the dialog is not showing, nothing happens and the reference is kept.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Makes all three views visible again after showTooShort or showReleaseCancel hid the volume
     * icon; it does not reset voiceIcon's image.
     */
    public void showCancelHint() {
        if (dialog != null && dialog.isShowing()) {
            voiceIcon.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.VISIBLE);
            cancelText.setText("上划取消发送");
        }
    }

    public void show() {

        int dialogWidth;

        dialog = new Dialog(context, R.style.Theme_AudioDialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setContentView(LayoutInflater.from(context).inflate(R.layout.view_news_message_detail_voicing_bkg, null));
        // Both sides are 30 percent of the screen width, e.g. 1080 px gives a 324 px square; an
        // alpha of 0.6 makes the window translucent.
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        dialogWidth = (int) (width * 0.3);
        lp.width = lp.height = dialogWidth;
        lp.alpha = 0.6f;
        dialog.getWindow().setAttributes(lp);

        voiceIcon = dialogWindow.findViewById(R.id.ivVoice);
        volumeIcon = dialogWindow.findViewById(R.id.ivVolume);
        cancelText = dialogWindow.findViewById(R.id.tvCancel);
        dialog.show();

    }

    public void showTooShort() {
        if (dialog != null && dialog.isShowing()) {
            voiceIcon.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.drawable.ic_common_attention_icon_128px);
            cancelText.setText("录音时间过短");
        }
    }

    public void setVolumeLevel(int volume) {
        if (dialog != null && dialog.isShowing()) {
            // Looks up a drawable named v followed by the level, e.g. v3 for 3; getIdentifier
            // returns 0 when no such drawable exists.
            int id = context.getResources().getIdentifier("v" + volume, "drawable", context.getPackageName());
            volumeIcon.setImageResource(id);
        }
    }

    public void showReleaseCancel() {
        if (dialog != null && dialog.isShowing()) {
            voiceIcon.setVisibility(View.VISIBLE);
            volumeIcon.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            voiceIcon.setImageResource(R.drawable.ic_common_close_128px);
            cancelText.setText("松开取消发送");
        }
    }
}
