/*
 * Opens each activity under Robolectric against the test server with a logged-in session and
 * checks that it comes up. setUp starts the server, signs in through AccountManager.relogin and
 * stores the account in AccountManager's static fields. everyScreenOpens walks a table of screens
 * and builds each Intent in intentFor. open then runs each screen through its lifecycle, while
 * check compares its view tree with its layout resource. Failures are gathered rather than thrown,
 * so one run reports every screen that breaks. tearDown clears the stored account afterwards.
 */
package com.lanvevio.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.mlplugin.card.icr.cn.CaptureActivity;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureConfig;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureFactory;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCaptureResult;
import com.lanvevio.master.activities.*;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.message.MsgUQueryModel;
import com.lanvevio.master.models.media.MediaCenterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.AccountManager;
import app.config.WeakCache;
import util.CityCacheReader;

/** Every screen of the manifest opens with the extras its callers hand it and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application Robolectric creates for each test; intents and the record of started
     * activities go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the picture list put into WeakCache for GeneralViewPictureActivity, so the test keeps
     * its own reference to that list for as long as the instance lives.
     */
    private Object images;

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.resetApp();
        // the seed session, as MainActivity's relogin leaves it
        TestSupport.saveAccount(app, "seed-token-m1");
        // loadAccount runs before relogin, so this instance holds the account saved just above
        // when the request is sent.
        AccountManager session = new AccountManager(app);
        session.loadAccount();
        // A one-element array, because the anonymous Handler can only capture effectively final
        // locals yet must hand the reply back.
        Result[] answer = new Result[1];
        // The reply arrives as a Message on the main looper, with the Result in obj.
        session.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (Result) msg.obj;
            }
        });
        session.relogin("");
        // Polls until the handler has filled the slot; only status 1 is then accepted.
        TestSupport.await("relogin", () -> answer[0] != null);
        assertEquals(1, answer[0].getStatus());
        // The reply's data becomes the static accountModel and its local form, which the screens
        // read. everyScreenOpens also takes the wallet, nick and icon from it.
        AccountManager.accountModel = JSON.parseObject(answer[0].getData(), AccountModel.class);
        AccountManager.localAccount = AccountManager.accountModel.toLocal();
    }

    @After
    public void tearDown() {
        // Clears the saved account, so the next test starts again from setUp's seed.
        new AccountManager(app).clearAccount();
    }

    @Test
    public void everyScreenOpens() {
        AccountModel me = AccountManager.accountModel;
        // A message group passed to NewsMessageDetailActivity as a Serializable extra; only these
        // four fields are filled.
        MsgUQueryModel group = new MsgUQueryModel();
        group.setFromUser("u1");
        group.setFromType("A");
        group.setFromNick("王女士");
        group.setFromIcon("");
        // City 110100 is read from the local city cache, parsed, and handed to
        // LocationCityActivity as its curCity extra.
        CityAllMode city = JSON.parseObject(CityCacheReader.readCity("110100", app).getData(), CityAllMode.class);
        // The wallet id from the signed-in account feeds the two wallet screens.
        String w = me.getWallet().getId();
        // Each row holds the activity class, then the layout resource it should show, then
        // alternating extra keys and values. Layout 0 means no layout is compared: such a screen
        // passes if it finishes and starts MainActivity, or if it shows any content.
        Object[][] screens = {
                {SplashActivity.class, R.layout.activity_splash},
                {MainActivity.class, R.layout.activity_main},
                {GeneralAgreementActivity.class, R.layout.activity_ceneral_agreement, "name", "privacy"},
                {GeneralViewPictureActivity.class, R.layout.activity_general_view_picture, "curId", 9101L},
                {H5PayDemoActivity.class, 0, "url", "http://files.server.example/pay.html"},
                {LocationCityActivity.class, R.layout.activity_location_city, "curCity", city},
                {MasterDetailActivity.class, R.layout.activity_master_detail, "workerId", "w1", "name", "team"},
                {MasterForgetPwdPageActivity.class, R.layout.activity_master_forget_pwd_page},
                {MasterLoginPwdPageActivity.class, R.layout.activity_master_login_pwd_page},
                {MasterLoginSmsPageActivity.class, R.layout.activity_master_login_sms_page, "tel", "13800000001"},
                {MasterRealNameCertActivity.class, R.layout.activity_master_real_name_cert, "name", "cer"},
                {MasterRealNameInfoNameActivity.class, R.layout.activity_master_real_name_info_name},
                {MasterRealNamePerfectActivity.class, R.layout.activity_master_real_name_perfect,
                        "name", "head", "title", "个人信息"},
                {MasterRegisterPageActivity.class, R.layout.activity_master_register_page, "pwd", ""},
                {MessageServiceActivity.class, 0, "frag_index", 3},
                {MineMajorEquityActivity.class, R.layout.activity_mine_major_equity, "icon", me.getIcon(),
                        "nick", me.getNick(), "level", me.getLevel(), "wallet", me.getWallet().getEarnestMoney()},
                {MineMajorEvaluateActivity.class, R.layout.activity_mine_major_evaluate},
                {MineMajorMasterInfoEditTextActivity.class, R.layout.activity_mine_major_master_info_edit_text,
                        "title", "修改昵称", "data", me.getNick(), "singleLine", true, "hint", "请输入昵称",
                        "allowNull", false, "comment", "最多20个字", "maxLength", 20},
                {MineMajorMasterIntroductionActivity.class, R.layout.activity_mine_major_master_introduction},
                {MineMajorMasterSkillsActivity.class, R.layout.activity_mine_major_master_skills},
                {MineMajorMasterSkillsCertDetailActivity.class,
                        R.layout.activity_mine_major_master_skills_cert_detail, "type", "add"},
                {MineMajorPublishServiceDetailActivity.class, R.layout.activity_mine_major_publish_service_detail,
                        "type", "add"},
                {MineMajorPublishServiceListActivity.class, R.layout.activity_mine_major_publish_service_list},
                {MineMajorTeamActivity.class, R.layout.activity_mine_major_team},
                {MineMajorTeamSetUpActivity.class, R.layout.activity_mine_major_team_set_up},
                {MineMajorWalletAccountDetailActivity.class, R.layout.activity_mine_major_wallet_account_detail,
                        "name", "detail", "walletId", w},
                {MineMajorWalletActivity.class, R.layout.activity_mine_major_wallet},
                {MineMajorWalletCashOutActivity.class, R.layout.activity_mine_major_wallet_cash_out,
                        "walletId", w, "balance", 150000L},
                {MineMenuAboutActivity.class, R.layout.activity_mine_menu_about},
                {MineMenuAboutPrivacyActivity.class, R.layout.activity_mine_menu_about_privacy, "name", "privacy"},
                {MineMenuCommonWebActivity.class, R.layout.activity_mine_menu_common_web, "style", "help1"},
                {MineMenuEarnestMoneyDetailActivity.class, R.layout.activity_mine_menu_earnest_money_detail},
                {MineMenuHelpActivity.class, R.layout.activity_mine_menu_help},
                {MineMenuHelpLoginActivity.class, R.layout.activity_mine_menu_help_login},
                {MineMenuHelpProblemActivity.class, R.layout.activity_mine_menu_help_problem},
                {MineMenuHistoryOrderDetailActivity.class, R.layout.activity_mine_menu_history_order_detail},
                {MineMenuPushActivity.class, R.layout.activity_mine_menu_push},
                {MineMenuSafeActivity.class, R.layout.activity_mine_menu_safe},
                {MineMenuSafeDelAccountActivity.class, R.layout.activity_mine_menu_safe_del_account},
                {MineMenuSafeModifyPwdActivity.class, R.layout.activity_mine_menu_safe_modify_pwd},
                {MineMenuShareActivity.class, R.layout.activity_mine_menu_share},
                {NewsEvaluateActivity.class, R.layout.activity_news_evaluate},
                {NewsMessageDetailActivity.class, R.layout.activity_news_message_detail, "group", group},
                {NewsMessageDetailCameraPreviewActivity.class, R.layout.activity_news_message_camera_preview,
                        "baseWidth", "720"},
                {NewsMessageReportActivity.class, R.layout.activity_news_message_report, "id", "u1", "type", "user"},
                {NewsNoticeActivity.class, R.layout.activity_news_notice},
                {SearchActivity.class, R.layout.activity_search},
                {TaskDetailSizeEditActivity.class, R.layout.activity_task_detail_size_edit,
                        "id", "s4001", "orderId", "o2001", "orderDetailId", "d3002", "doorSave", false},
                {TaskGoodsDetailActivity.class, R.layout.activity_task_goods_detail, "id", "gd1"},
                {TaskMapNavigationActivity.class, R.layout.activity_task_map_navigation,
                        "map", new String[]{"", "王女士", "北京市北京市朝阳区建国路88号3单元502", "13700000001"}},
                {TaskWaitCompleteDetailActivity.class, R.layout.activity_task_wait_complete_detail, "id", "t1004"},
                {TaskWaitCompleteDetailRefuseActivity.class, R.layout.activity_task_wait_complete_detail_refuse,
                        "id", "t1004"},
                {TaskWaitGrabDetailActivity.class, R.layout.activity_task_wait_grab_detail, "id", "t1001"},
                {WorkerOrderAddSearchActivity.class, R.layout.activity_worker_order_add_search, "soId", "t1005"},
                {WorkerOrderAddSearchSelectActivity.class, R.layout.activity_worker_order_add_search_select,
                        "soId", "t1005", "keyw", "李"},
                {WorkerOrderDetailActivity.class, R.layout.activity_worker_order_detail, "id", "wo5001", "isNew", false},
                {CaptureActivity.class, R.layout.mlkit_icr_idcardpreview},
        };
        // Each failure is stored with the class name, so all broken screens appear in one
        // assertion message.
        List<String> broken = new ArrayList<>();
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            // intentFor also runs inside the try, so a bad extra value or a failing plugin call is
            // reported against that screen too.
            try {
                open(cls, (Integer) s[1], intentFor(cls, s));
            } catch (Throwable t) {
                t.printStackTrace();
                broken.add(cls.getSimpleName() + ": " + t);
            }
        }
        // Comparing with an empty list makes the failure message print every collected entry.
        assertEquals("screens that do not open", new ArrayList<String>(), broken);
    }

    /**
     * Turns a table row into the Intent that opens the screen. Two screens need set-up besides
     * extras.
     */
    private Intent intentFor(Class<? extends Activity> cls, Object[] s) {
        if (cls == GeneralViewPictureActivity.class) {
            // One picture whose Id, 9101, matches the curId extra in the table, stored under the
            // key images for the screen to look up.
            images = JSON.parseArray("[{\"Id\":9101,\"Value\":\"door1.jpg:door1.jpg\"}]", MediaCenterModel.MediaInfo.class);
            WeakCache.getInstance().put("images", images);
        }
        if (cls == CaptureActivity.class) {
            // the plugin starts its own screen, as MasterRealNameCertActivity.startCapture asks it to
            MLCnIcrCaptureFactory.getInstance().getIcrCapture(new MLCnIcrCaptureConfig.Factory().setFront(true).create())
                    .capture(new MLCnIcrCapture.CallBack() {
                        public void onSuccess(MLCnIcrCaptureResult r) { }
                        public void onFailure(int error, android.graphics.Bitmap b) { }
                        public void onCanceled() { }
                        public void onDenied() { }
                    }, app);
            // The Intent the plugin started is taken from Robolectric's record of started
            // activities, so the screen opens exactly as the plugin asked for it.
            return shadowOf(app).getNextStartedActivity();
        }
        Intent in = new Intent(app, cls);
        // Keys and values alternate from index 2, so each row must hold them in pairs.
        for (int i = 2; i < s.length; i += 2) {
            String k = (String) s[i];
            Object v = s[i + 1];
            // The value's runtime type picks the matching putExtra overload, and Boolean, Integer
            // and Long are unboxed to reach the primitive ones. Anything else goes in as
            // Serializable; a value that is not Serializable throws ClassCastException, which
            // marks the screen broken.
            if (v instanceof String) in.putExtra(k, (String) v);
            else if (v instanceof Boolean) in.putExtra(k, (boolean) (Boolean) v);
            else if (v instanceof Integer) in.putExtra(k, (int) (Integer) v);
            else if (v instanceof Long) in.putExtra(k, (long) (Long) v);
            else if (v instanceof String[]) in.putExtra(k, (String[]) v);
            else in.putExtra(k, (Serializable) v);
        }
        return in;
    }

    /** Runs the screen to visible, checks that its layout is shown (or, for a pass-through, that it moved on), closes it. */
    private void open(Class<? extends Activity> cls, int layout, Intent intent) throws InterruptedException {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop above has emptied the record of started activities, so check sees only what
        // this screen starts. setup then drives the activity through create, start and resume
        // until it is visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        Activity a = c.get();
        try {
            check(a, layout);
        } finally {
            // Runs even when check fails, so each screen is torn down before the next one is
            // built.
            c.pause().stop().destroy();
        }
    }

    private void check(Activity a, int layout) throws InterruptedException {
        // 25 rounds of running queued main-looper work, with a 20 ms sleep between them, give
        // replies from other threads about half a second to post back.
        for (int i = 0; i < 25; i++) { // let the screen's first requests answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // android.R.id.content holds what setContentView placed, so any child there means the
        // screen set a view.
        ViewGroup content = a.findViewById(android.R.id.content);
        // Layout 0 together with a finishing activity marks a pass-through screen. Every activity
        // it started is drained, and MainActivity must be among them. A layout-0 screen that stays
        // open falls to the else branch and only needs some content.
        if (layout == 0 && a.isFinishing()) {
            List<String> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
            assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
        } else {
            assertTrue("no content view", content.getChildCount() > 0);
        }
        if (layout != 0) {
            // The layout is inflated afresh into a throwaway frame only to learn which ids it
            // declares. Each id must then be found in the live activity's views, so a screen
            // showing a different or partial layout fails here.
            FrameLayout fresh = new FrameLayout(a);
            LayoutInflater.from(a).inflate(layout, fresh, true);
            for (int id : ids(fresh, new ArrayList<>())) {
                assertTrue("view " + a.getResources().getResourceEntryName(id) + " missing", a.findViewById(id) != null);
            }
        }
        // MainActivity must also have created all five tab fragments, matched by simple class
        // name.
        if (a instanceof MainActivity) {
            List<String> shown = new ArrayList<>();
            ((FragmentActivity) a).getSupportFragmentManager().getFragments().forEach(f -> shown.add(f.getClass().getSimpleName()));
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                    "TaskFragment", "WorkerOrderFragment", "NewsFragment", "NoticeFragment", "MineFragment")));
        }
    }

    /**
     * Collects, depth first into out, the ids of the view and all its descendants that lie in the
     * app's own resource range. The top byte 0x7f marks app resources, so framework ids (top byte
     * 0x01) and views without an id (-1, whose top byte is 0xff) are skipped.
     */
    private static List<Integer> ids(View v, List<Integer> out) {
        if ((v.getId() >>> 24) == 0x7f) out.add(v.getId());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) ids(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
