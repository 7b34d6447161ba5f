package com.lanvevio.master;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.fragments.workerOrder.LookforWaitCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWaitWorkerOrderCompleteFragment;
import com.lanvevio.master.fragments.workerOrder.LookforWokerOrderCompleteFragment;
import com.lanvevio.master.utils.FileUtil;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import java.util.function.BooleanSupplier;

import api.AccountManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/** Helpers of the job tests: the stand-in server, and waiting for the app's background requests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server in this JVM with the state of its data file. */
    public static void startServer() {
        StubServer.start();
        // Reset follows start, so every test sees the data file's state, whatever an earlier test
        // in this JVM changed on the server.
        StubServer.reset();
    }

    /** A new process: the app keeps the login and the main screen in static fields, which outlive an earlier test. */
    public static void resetApp() {
        // These statics outlive a screen within one JVM; left set, a later test would start with
        // the previous login and the previous screens' handlers.
        AccountManager.localAccount = null;
        AccountManager.accountModel = null;
        AccountManager.infoCache = AccountManager.statusCache = null;
        AccountManager.statusConst = null;
        MainActivity.appContext = null;
        MainActivity.handler = null;
        // The three list fragments are cleared together, so none of them still points at a
        // fragment or handler of an earlier test.
        LookforWaitCompleteFragment.listHandler = LookforWaitWorkerOrderCompleteFragment.listHandler = LookforWokerOrderCompleteFragment.listHandler = null;
        LookforWaitCompleteFragment.viewCreated = LookforWaitWorkerOrderCompleteFragment.viewCreated = LookforWokerOrderCompleteFragment.viewCreated = false;
    }

    /**
     * Runs the main looper until the condition holds: requests run on real threads and answer through it. The clock
     * runs on (a frame every 16 ms) while waiting, for screens whose frames follow the clock (HallScreen).
     */
    public static void await(String what, BooleanSupplier condition) {
        // At most 30 s of real time, whatever the looper's clock has been advanced by.
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            // idle runs what is due now; idleFor then moves the clock on by 16 ms, so delayed
            // posts and clock-driven frames progress before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep gives the request threads time to answer before the next pass, instead
                // of spinning on the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before failing, so the runner still sees it.
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** A saved login as api.AccountManager writes it (filesDir/AccInfo), and no push question blocking MainActivity. */
    public static void saveAccount(Context context, String token) {
        // The token goes in unescaped, so it must hold no quote or backslash.
        FileUtil.writeFileToFilesDir(context, "AccInfo", "{\"token\":\"" + token + "\"}");
        noStartQuestions(context);
    }

    /** The consent and the push question answered before: SplashActivity and MainActivity ask nothing. */
    public static void noStartQuestions(Context context) {
        // commit writes synchronously, so the values are in place before a screen is started.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("isFirstStart", false).putInt("Baidu_Push", -1).commit();
    }

    /** Logs an account in on the stand-in server as another device would (older tokens of it become invalid). */
    public static String serverLogin(String name, String pwd) {
        // Name and password are sent as given, not URL-encoded, so they must hold no '&' or '='.
        return serverPut("/api/master/login", "name=" + name + "&pwd=" + pwd).getJSONObject("data").getString("token");
    }

    /** A PUT to the stand-in server (path under AppConfig.baseUrl, form body "k=v&..."), as another device would send it; its envelope. */
    public static JSONObject serverPut(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(app.config.ApiUrls.buildUrl(path)).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above makes getInputStream throw, so a refused request also ends
            // as the AssertionError below.
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(path + " failed", e);
        }
    }

    /** Writes a plain JPEG photo of this size, as a camera or the gallery would hand over. */
    public static File jpeg(File f, int width, int height) throws IOException {
        // The folder is created first; FileOutputStream fails when it is missing.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The texts of the messages ui.MessageAlert has shown so far, oldest first. */
    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        // getShownDialogs also lists dismissed dialogs, so earlier messages still count; a dialog
        // without a visible tvContent is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(R.id.tvContent);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The first record of the stand-in server's list (e.g. "tasks") whose key holds this value, or null. */
    public static JSONObject serverRecord(String list, String key, String value) {
        // The list must exist in the state, or this throws a NullPointerException; value must not
        // be null, and a record lacking the key never matches.
        for (Object o : StubServer.state().getJSONArray(list)) {
            if (value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Clicks the confirm button of the SweetAlertDialog shown last. */
    public static void confirmSweetAlert() {
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** The positions the list's adapter reports rows inserted at from now on. */
    public static List<Integer> insertStarts(RecyclerView list) {
        List<Integer> starts = new ArrayList<>();
        // Only insertions after this call are recorded, and the list must already have an adapter;
        // the returned list fills as the adapter notifies.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                starts.add(start);
            }
        });
        return starts;
    }

    /**
     * Waits until the requests in flight are answered and their replies have been handled (e.g. an empty reply): no
     * request runs at three checks in a row, so one that was just started is not missed.
     */
    public static void awaitReplies() {
        // The app's requests run on AsyncTask's pool, so an empty queue with no active task means
        // none is running or waiting.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // quiet counts passes in a row with no request; any busy pass resets it to 0. A reply
        // handled in one pass may start a new request that only shows at a later pass, hence 3 and
        // not 1. It is an array because a lambda can only capture effectively final locals.
        await("requests answered", () -> (requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? ++quiet[0] : (quiet[0] = 0)) >= 3);
    }

    /**
     * Waits for the requests in flight (their replies would reach this test's screens during the next test), dismisses
     * the shown dialogs (a shown MessageAlert's timer would dismiss it during the next test), then destroys the started
     * screens, last first.
     */
    public static void closeAll(List<? extends ActivityController<?>> started) {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // One quiet check is enough here; every test's replies are checked separately.
        await("requests answered", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // isShowing filters out the dialogs already dismissed that getShownDialogs still lists.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        // Last first, so a screen opened from another is destroyed before the screen that opened
        // it.
        for (int i = started.size() - 1; i >= 0; i--) {
            // Lifecycle order; setup() left every controller resumed.
            started.get(i).pause().stop().destroy();
        }
    }
}
