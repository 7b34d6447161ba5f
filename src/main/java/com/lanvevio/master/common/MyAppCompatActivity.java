package com.lanvevio.master.common;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class MyAppCompatActivity extends AppCompatActivity {

    /**
     * Hides the soft keyboard of the given window; true when it was shown and is now hidden.
     */
    public boolean hideKeyboard(IBinder windowToken) {
        // Without a window token there is no window whose keyboard could be hidden, so report
        // false without asking the input method service.
        if (windowToken == null) {
            return false;
        }
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves up a keyboard that was shown with SHOW_FORCED.
        return m.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
