/*
 * Shows a short message, with an optional title, in a custom dialog, and can dismiss it after a
 * delay. The static helpers build an instance, set its text and call showFor, and every instance
 * method funnels into showInternal, which builds and shows the dialog. The dialog and timer fields
 * are shared between showInternal and the dismiss listener, which cancels any pending timer when
 * the dialog closes.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanvevio.master.R;

import java.util.Timer;
import java.util.TimerTask;

import util.DateTextUtils;

public class MessageAlert {
    /**
     * Both texts start null, and a dialog is shown only if at least one of them is non-blank.
     */
    public String title = null, message = null;
    /**
     * cancelable stays false unless it is set directly, so back presses and outside taps do not
     * close the dialog.
     */
    public boolean noDim = false, cancelable = false;
    public final Context context;
    public Timer timer;
    public AlertDialog dialog;

    public MessageAlert(Context context) {
        this.context = context;
    }

    /**
     * A millisDelay of 0 or less keeps the dialog up until something dismisses it.
     */
    public static void showResourceMessage(Context context, int messageRes, long millisDelay) {
        new MessageAlert(context).setMessageRes(messageRes).showFor(millisDelay);
    }

    public static void showMessage(Context context, String text) {
        new MessageAlert(context).setMessage(text).show();
    }

    public static void showMessageFor(Context context, String text, long millisDelay) {
        showMessageOptions(context, text, millisDelay, false);
    }

    public static void showMessageOptions(Context context, String text, long millisDelay, boolean noDim) {
        MessageAlert messageAlert = new MessageAlert(context);
        messageAlert.setNoDim(noDim);
        messageAlert.setMessage(text).showFor(millisDelay);
    }

    public static void showFromFragment(Fragment fragment, String text, long millisDelay) {
        new MessageAlert(fragment.getContext()).setMessage(text).showFor(millisDelay);
    }

    public MessageAlert setNoDim(boolean noDim) {
        this.noDim = noDim;
        return this;
    }

    public MessageAlert setMessageRes(int messageRes) {
        return setMessage(context.getResources().getString(messageRes));
    }

    public MessageAlert setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        showFor(0L);
    }

    public void showFor(long millisDelay) {
        showWithTexts(title, message, millisDelay);
    }

    public void showWithTexts(String title, String message, long millisDelay) {
        showInternal(title, message, millisDelay, noDim);
    }

    /**
     * Dismisses any dialog this instance showed before. It then returns without showing anything
     * if context is null or both texts are blank.
     */
    public void showInternal(String title, String message, final long millisDelay, boolean noDim) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (context == null) {
                return;
            }

            if (DateTextUtils.isBlank(title) && DateTextUtils.isBlank(message)) {
                return;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.control_view_alert, null);
            // The title and content views are made visible only for non-blank text; otherwise they
            // keep the visibility the layout declares.
            if (title != null && !title.trim().isEmpty()) {
                TextView titleView = view.findViewById(R.id.tvTitle);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }

            if (message != null && !message.trim().isEmpty()) {
                TextView messageView = view.findViewById(R.id.tvContent);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }

            b.setCancelable(cancelable);
            b.setView(view);
            dialog = b.create();

            if (noDim) {
                dialog.getWindow().setDimAmount(0f);
            }
            // The transparent window background leaves the look entirely to the inflated layout;
            // noDim above sets the dimming behind the dialog to zero.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            });
            dialog.show();
            // Timer runs its task on a background thread, so the dismiss is posted through a
            // Handler bound to the calling thread's Looper. A delay of 1000 closes the dialog
            // about one second after it is shown.
            if (millisDelay > 0L) {
                final Handler handler = new Handler();
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                };
                timer.schedule(timerTask, millisDelay);
            }
        } catch (Exception ex) {
        }
    }
}
