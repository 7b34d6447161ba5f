/*
 * Shows a two-step dialog that collects a start and an end time of day on 24-hour pickers. The
 * four hour and minute fields start from the constructor values and track the pickers through
 * onTimeChanged. Apply hands them to the listener, and cancel reports through the listener's
 * cancel. onCreate must set the layout before bindViews looks up the views.
 */
package api;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.lanvevio.master.R;

public class TimeRangeDialog extends Dialog implements TimePicker.OnTimeChangedListener{

    public TimePicker startPicker, endPicker;
    public int startHour;
    public int startMinute;
    public int endHour;
    public int endMinute;
    public TimeRangeListener listener;
    public Context context;
    public Button applyButton, cancelButton, nextButton;
    public ViewGroup startLayout, endLayout;

    public TimeRangeDialog(Context context, TimeRangeListener listener,
                           int initStartHour, int initStartMinute,
                           int initEndHour, int initEndMinute) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.startHour = initStartHour;
        this.startMinute = initStartMinute;
        this.endHour = initEndHour;
        this.endMinute = initEndMinute;
    }

    public interface TimeRangeListener {
        void onRangeSet(int startHour, int startMinute, int endHour, int endMinute);
        void cancel();
    }

    /**
     * Both buttons dismiss the dialog before calling the listener, so the listener runs with the
     * dialog already closed. Values go out as picked, with no ordering check: start 18:00 and end
     * 09:00 are reported unchanged.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnApply:
                    TimeRangeDialog.this.dismiss();
                    listener.onRangeSet(startHour, startMinute, endHour, endMinute);
                    break;
                case R.id.btnCancel:
                    TimeRangeDialog.this.dismiss();
                    listener.cancel();
                    break;
            }
        }
    };

    public final void bindViews() {
        startPicker = findViewById(R.id.startTimePicker);
        startPicker.setIs24HourView(true);
        startPicker.setCurrentHour(startHour);
        startPicker.setCurrentMinute(startMinute);
        // The listener is attached after the initial hour and minute are set, so seeding the
        // picker does not call back into onTimeChanged.
        startPicker.setOnTimeChangedListener(this);

        endPicker = findViewById(R.id.endTimePicker);
        endPicker.setIs24HourView(true);
        endPicker.setCurrentHour(endHour);
        endPicker.setCurrentMinute(endMinute);
        endPicker.setOnTimeChangedListener(this);

        applyButton = findViewById(R.id.btnApply);
        cancelButton = findViewById(R.id.btnCancel);
        nextButton = findViewById(R.id.btnNext);

        startLayout = findViewById(R.id.layoutStart);
        endLayout = findViewById(R.id.layoutEnd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_time_dialog);
        setTitle(context.getString(R.string.set_accept_time));
        // A back-press cancel closes the dialog without calling listener.cancel, since no dialog
        // cancel listener forwards to it.
        setCancelable(true);

        bindViews();

        applyButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // first step shows the start picker, "next" switches to the end picker
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the second step: the start layout and next button are hidden, and the
                // end picker's layout and the apply button are shown.
                startLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Compares by identity to tell which picker fired; any other picker is ignored.
        if (view == startPicker) {
            this.startHour = hourOfDay;
            this.startMinute = minute;
        } else if (view == endPicker) {
            this.endHour = hourOfDay;
            this.endMinute = minute;
        }
    }
}
