/*
 * Follows the app from launch: the splash consent dialog, the first start of MainActivity with its
 * push question, five tabs, login screen and message service, the cache clean-up, a declined
 * consent, and a later start with a saved account that renews the session. Every test starts the
 * server and resets the app before taking the preferences. launch builds and sets up an activity
 * and records its controller in started, and tearDown hands that list to TestSupport.closeAll.
 * Each activity is launched from the intent that the previous one started.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.adapters.pages.NavFragmentAdapter;
import com.lanvevio.master.fragments.mine.MineFragment;
import com.lanvevio.master.fragments.news.NewsFragment;
import com.lanvevio.master.fragments.notice.NoticeFragment;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.fragments.workerOrder.WorkerOrderFragment;
import com.lanvevio.master.services.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import api.AccountManager;
import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity started through launch, in order; the last entry belongs to
     * the newest activity.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.resetApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll(started);
    }

    /**
     * setup takes the activity through create, start and resume; the controller is kept for
     * teardown and the activity is returned.
     */
    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    @Test
    public void freshInstallAgreesAndOpensMainWithFiveTabs() {
        SplashActivity splash = launch(SplashActivity.class, null);
        SweetAlertDialog consent = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The consent dialog cannot be cancelled, so the user must either agree or decline.
        assertFalse(shadowOf(consent).isCancelable());
        assertEquals("欢迎使用安家师傅！", consent.getTitleText());
        TextView text = (TextView) ((ViewGroup) consent.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0);
        // The consent text holds clickable spans: the first opens GeneralAgreementActivity with
        // name useAccess, the second with name privacy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        String[] pages = {"useAccess", "privacy"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(GeneralAgreementActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("name"));
        }
        // Agreeing stores isFirstStart as false, closes the dialog, finishes the splash and starts
        // MainActivity.
        consent.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(prefs.getBoolean("isFirstStart", true));
        assertTrue(splash.isFinishing());
        assertFalse(consent.isShowing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = launch(MainActivity.class, next);
        // never asked about push: the question, then "open" starts the push registration
        Dialog push = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.push_tips_detail), ((TextView) push.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) push).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        TestSupport.await("push bound", () -> prefs.getInt("Baidu_Push", 0) == 1);
        assertFalse(push.isShowing());

        // Five menu titles and five pages, in the same order from the task hall to Mine.
        Menu menu = main.bottomNav.getMenu();
        String[] titles = {"任务", "工单", "消息", "通知", "我的"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        List<Fragment> pagesShown = ((NavFragmentAdapter) main.viewPager.getAdapter()).fragments;
        Class<?>[] types = {TaskFragment.class, WorkerOrderFragment.class, NewsFragment.class, NoticeFragment.class, MineFragment.class};
        assertEquals(5, pagesShown.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], pagesShown.get(i).getClass());
        }
        // no saved account: the password login screen, and the message poller runs
        assertEquals(MasterLoginPwdPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainClearsTheCacheWithItsFolders() throws Exception {
        // The file sits in a subfolder of the external cache, so the clean-up has to reach into
        // folders and not only top-level files.
        File cached = new File(app.getExternalCacheDir(), "poster/work1.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        TestSupport.saveAccount(app, "seed-token-m1");
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        assertFalse(cached.exists());
    }

    @Test
    public void decliningClosesEveryActivity() {
        SplashActivity splash = launch(SplashActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(prefs.getBoolean("isFirstStart", true));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartWithSavedAccountRenewsSession() {
        TestSupport.saveAccount(app, "seed-token-m1");
        // frag_index 3 travels in a bundle extra named data and is passed unchanged from the
        // splash to main.
        Bundle data = new Bundle();
        data.putInt("frag_index", 3);
        SplashActivity splash = launch(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra("data", data));
        // With a saved account no consent dialog appears; the splash starts main only after a
        // delay, so the test polls for the started activity.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.await("main after 2 s", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(3, next.getBundleExtra("data").getInt("frag_index"));

        MainActivity main = launch(MainActivity.class, next);
        // tab 3 of the bundle opens the notice screen
        assertEquals(NewsNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TaskFragment hall = (TaskFragment) ((NavFragmentAdapter) main.viewPager.getAdapter()).fragments.get(0);
        RecyclerView list = hall.getView().findViewById(R.id.listTask);
        // Three things load asynchronously after main starts: the relogin's account model, the
        // task hall list and the status names.
        TestSupport.await("relogin, task hall, status names", () -> AccountManager.accountModel != null
                && list.getAdapter().getItemCount() > 0 && AccountManager.statusConst != null);
        assertEquals("master01", AccountManager.accountModel.getName());
        assertEquals(2, list.getAdapter().getItemCount());
        // back from the notice screen: it is not opened again; a tab index past the menu is ignored
        ActivityController<?> c = started.get(started.size() - 1);
        // Pausing and resuming main, as on return from the notice screen, must not start that
        // screen again.
        c.pause().resume();
        // Tab 7 lies beyond the five tabs; the looper is drained so the receiver has run before
        // the check that nothing was started.
        app.sendBroadcast(new Intent("COM.BOBO.MASTER.SERVICE.MSG").putExtra("frag_index", 7));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // turned: the new instance is the app's main context
        assertSame(c.recreate().get(), MainActivity.getMainContext());
    }
}
