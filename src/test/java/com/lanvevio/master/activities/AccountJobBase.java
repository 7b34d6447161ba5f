package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;
import server.StubServer;

/** Shared set-up of the account job tests: a fresh process, the stand-in server, the app started at MainActivity. */
public abstract class AccountJobBase {
    /**
     * JUnit makes a new instance per test, so this list holds only the current test's screens.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void freshStart() {
        // Server and static state are reset before every test, so no test depends on the order the
        // tests run in.
        TestSupport.startServer();
        TestSupport.resetApp();
        TestSupport.noStartQuestions(app);
    }

    @After
    public void closeAll() {
        TestSupport.closeAll(started);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible; the controller is kept
        // so closeAll can destroy it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** MainActivity as the app starts it; with a saved token it renews that session first. */
    protected MainActivity startMain(String token) {
        // Saved before the launch: MainActivity reads the saved account when it is created.
        if (token != null) {
            TestSupport.saveAccount(app, token);
        }
        main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        if (token != null) {
            // Renewal is answered on a request thread; waiting for accountModel keeps later steps
            // from seeing a logged-out state.
            TestSupport.await("session renewed", () -> AccountManager.accountModel != null);
        }
        return main;
    }

    /** No saved account: MainActivity asks for the password login screen, which is opened here. */
    protected MasterLoginPwdPageActivity openLogin() {
        return follow(startMain(null), MasterLoginPwdPageActivity.class);
    }

    /** Opens the screen that `from` started last, after checking it is the expected one. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed once;
        // with none started the next line throws a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    protected MineFragment mine() {
        main.selectTab(4);
        // Found by type among the attached fragments; fails when the tab switch attached no
        // MineFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (MineFragment) f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Text of the last ui.MessageAlert shown. */
    protected static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null when no dialog was shown or the latest has no tvContent, such as a
        // SweetAlertDialog.
        TextView t = d == null ? null : d.findViewById(R.id.tvContent);
        return t == null ? null : t.getText().toString();
    }

    /** Waits until the verify button counts down, i.e. the code request was answered and handled; gives the code. */
    protected static String awaitCode(TextView verifyButton, String tel) {
        // The code is read only once the button counts down, i.e. after the server has answered;
        // reading it earlier could give an older code or none.
        TestSupport.await("SMS code countdown", () -> verifyButton.getText().toString().endsWith("秒"));
        return StubServer.lastSmsCode(tel);
    }

    protected String savedToken() {
        String saved = FileUtil.readFileFromFilesDir(app, "AccInfo");
        // null when the file is missing, i.e. no saved login.
        return saved == null ? null : JSON.parseObject(saved).getString("token");
    }

    /** The account id the stand-in server holds for this token, or null. */
    protected static String session(String token) {
        // sessions maps token to account id; a token the server no longer holds gives null.
        return StubServer.state().getJSONObject("sessions").getString(token);
    }
}
