package com.lanvevio.master;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.utils.FileUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Helpers of the job tests: the stand-in server, and waiting for the app's background requests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server in this JVM with the state of its data file. */
    public static void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the main looper until the condition holds: requests run on real threads and answer through it. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** A saved login as api.AccountManager writes it (filesDir/AccInfo), and no push question blocking MainActivity. */
    public static void saveAccount(Context context, String token) {
        FileUtil.writeFileToFilesDir(context, "AccInfo", "{\"token\":\"" + token + "\"}");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("isFirstStart", false).putInt("Baidu_Push", -1).commit();
    }

    /** Logs an account in on the stand-in server as another device would (older tokens of it become invalid). */
    public static String serverLogin(String name, String pwd) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(app.config.ApiUrls.loginUrl()).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("name=" + name + "&pwd=" + pwd).getBytes(StandardCharsets.UTF_8));
            }
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return JSON.parseObject(body).getJSONObject("data").getString("token");
        } catch (Exception e) {
            throw new AssertionError("login of " + name + " failed", e);
        }
    }

    /** The texts of the messages ui.MessageAlert has shown so far, oldest first. */
    public static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.findViewById(R.id.tvContent);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }
}
