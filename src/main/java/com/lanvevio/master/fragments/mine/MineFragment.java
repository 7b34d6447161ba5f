/*
 * Drives a profile screen from the shared static AccountManager.accountModel, which is null when
 * nobody is logged in. onCreateView inflates the layout, binds every view through bindViews, wires
 * the click listeners and fills the screen through updateAccountView; bindViews has to run first
 * because every later step reads the bound fields. Results of background requests come back as
 * messages on the static mainHandler, and each one is turned into a view refresh, an on-service
 * change, a logout or a push shutdown. A login-refresh broadcast redraws the logged-out state.
 * Most click handlers disable their view to block repeat taps, and onResume turns them back on.
 */
package com.lanvevio.master.fragments.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.android.pushservice.PushManager;
import com.lanvevio.master.R;
import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.activities.MasterLoginPwdPageActivity;
import com.lanvevio.master.activities.MasterRealNameCertActivity;
import com.lanvevio.master.activities.MasterRealNamePerfectActivity;
import com.lanvevio.master.activities.MineMajorEquityActivity;
import com.lanvevio.master.activities.MineMajorEvaluateActivity;
import com.lanvevio.master.activities.MineMajorMasterIntroductionActivity;
import com.lanvevio.master.activities.MineMajorMasterSkillsActivity;
import com.lanvevio.master.activities.MineMajorPublishServiceListActivity;
import com.lanvevio.master.activities.MineMajorWalletActivity;
import com.lanvevio.master.activities.MineMenuAboutActivity;
import com.lanvevio.master.activities.MineMenuEarnestMoneyDetailActivity;
import com.lanvevio.master.activities.MineMenuHelpActivity;
import com.lanvevio.master.activities.MineMenuHistoryOrderDetailActivity;
import com.lanvevio.master.activities.MineMenuPushActivity;
import com.lanvevio.master.activities.MineMenuSafeActivity;
import com.lanvevio.master.activities.MineMenuShareActivity;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.controls.OrderBtnControl;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.AccountModel;
import com.lanvevio.master.views.ImageViewEx;

import app.config.ApiUrls;
import app.config.AppConfig;

import api.AccountManager;
import api.TaskRequest;

import ui.MessageAlert;

import util.DateTextUtils;
import util.LocationHelper;

public class MineFragment extends Fragment {

    /**
     * Every view field below is filled by bindViews from the inflated layout and stays null until
     * onCreateView has run.
     */
    public ViewGroup headLayout;
    public TextView nickText;
    public TextView levelText;
    public TextView onServiceText;
    public Button logoutButton;
    public ViewGroup bondLayout;
    public ViewGroup certLayout;
    public ViewGroup historyLayout;
    public ViewGroup helpLayout;
    public ViewGroup aboutLayout;
    public ViewGroup recordLayout;
    public ViewGroup block1Layout;
    public ViewGroup block2Layout;
    public ViewGroup safeLayout;
    public ViewGroup skillImproveLayout;
    public RatingBar attitudeRating;
    public RatingBar speedRating;
    public RatingBar efficiencyRating;
    public TextView attitudeText;
    public TextView speedText;
    public TextView efficiencyText;
    public View historyDivider;
    public View safeDivider;
    public View bondDivider;
    public View certDivider;
    public ViewGroup equityLayout;
    public ViewGroup noPushLayout;
    public ImageViewEx headImage;
    public ImageView certIcon;
    public ImageView earnestIcon;
    /**
     * These buttons lead to account pages; every one except teamButton routes logged-out users to
     * the login page instead.
     */
    public OrderBtnControl walletButton;
    public OrderBtnControl publishButton;
    public OrderBtnControl introductionButton;
    public OrderBtnControl skillButton;
    public OrderBtnControl evaluateButton;
    public OrderBtnControl teamButton;
    public OrderBtnControl shareButton;

    /**
     * Created lazily, only when GPS is off and the prompt preference allows it, and then reused
     * for later prompts.
     */
    public LocationHelper locationHelper;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each view lifetime has
     * exactly one registration.
     */
    public BroadcastReceiver loginRefreshReceiver;
    /**
     * Static, so it is shared by every instance and reachable through getHandlerInstance; it is
     * null before the first onCreateView and again after onDestroyView.
     */
    public static Handler mainHandler;

    /**
     * Looks up each view by id in the inflated layout; an id that is missing from the layout
     * leaves its field null, and the failure only shows later when that field is used.
     */
    public final void bindViews(View view) {
        walletButton = view.findViewById(R.id.btnWallet);
        publishButton = view.findViewById(R.id.btnPublish);
        introductionButton = view.findViewById(R.id.btnIntroduction);
        skillButton = view.findViewById(R.id.btnSkill);
        evaluateButton = view.findViewById(R.id.btnEvaluate);
        teamButton = view.findViewById(R.id.btnTeam);
        logoutButton = view.findViewById(R.id.btnLogout);
        shareButton = view.findViewById(R.id.btnShare);

        headImage = view.findViewById(R.id.imgHead);
        certIcon = view.findViewById(R.id.ivCert);
        earnestIcon = view.findViewById(R.id.ivEarnest);
        nickText = view.findViewById(R.id.tvNick);
        levelText = view.findViewById(R.id.tvLevel);
        onServiceText = view.findViewById(R.id.tvOn);
        recordLayout = view.findViewById(R.id.layoutRecord);
        block1Layout = view.findViewById(R.id.layoutBlock1);
        block2Layout = view.findViewById(R.id.layoutBlock2);
        historyLayout = view.findViewById(R.id.layoutHistory);
        safeLayout = view.findViewById(R.id.layoutSafe);
        skillImproveLayout = view.findViewById(R.id.layoutSkillImp);
        bondLayout = view.findViewById(R.id.layoutBond);
        certLayout = view.findViewById(R.id.layoutCer);
        headLayout = view.findViewById(R.id.layoutHead);
        aboutLayout = view.findViewById(R.id.layoutAbout);
        noPushLayout = view.findViewById(R.id.layoutNoPush);
        helpLayout = view.findViewById(R.id.layoutHelp);
        equityLayout = view.findViewById(R.id.layoutEquity);

        attitudeRating = view.findViewById(R.id.rgbAttitude);
        speedRating = view.findViewById(R.id.rgbSpeed);
        efficiencyRating = view.findViewById(R.id.rgbEff);
        attitudeText = view.findViewById(R.id.tvAttitude);
        speedText = view.findViewById(R.id.tvSpeed);
        efficiencyText = view.findViewById(R.id.tvEff);
        historyDivider = view.findViewById(R.id.viewHistory);
        safeDivider = view.findViewById(R.id.viewSafe);
        bondDivider = view.findViewById(R.id.viewBond);
        certDivider = view.findViewById(R.id.viewCer);
    }

    /**
     * Switches the screen between two states from the shared account model: the logged-in branch
     * fills profile data and shows the account-only rows and dividers, and the logged-out branch
     * hides them and shows a login prompt.
     */
    public final void updateAccountView() {
        AccountModel account = AccountManager.accountModel;
        if (account != null) {
            // The head image URL is built from the account icon with fixed prefix and suffix
            // arguments and cached under the app's external "head_icon" directory, with the
            // default head drawable as the fallback.
            headImage.loadImage(ApiUrls.buildFullUrl("anjia", account.getIcon(), "!user_head"), getContext().getExternalFilesDir("head_icon").getPath(), R.drawable.ic_common_default_head_128px);
            nickText.setText(account.getNick());
            levelText.setText(account.getLevel());
            logoutButton.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyDivider.setVisibility(View.VISIBLE);
            safeDivider.setVisibility(View.VISIBLE);
            safeLayout.setVisibility(View.VISIBLE);
            bondLayout.setVisibility(View.VISIBLE);
            certLayout.setVisibility(View.VISIBLE);
            bondDivider.setVisibility(View.VISIBLE);
            certDivider.setVisibility(View.VISIBLE);
            // The certification icon appears only for authed accounts.
            if (account.isAuthed()) {
                certIcon.setVisibility(View.VISIBLE);
            } else {
                certIcon.setVisibility(View.GONE);
            }
            // Any nonzero earnest amount shows the icon, negative values included; only exactly 0
            // hides it.
            if (account.getWallet().getEarnestMoney() != 0) {
                earnestIcon.setVisibility(View.VISIBLE);
            } else {
                earnestIcon.setVisibility(View.GONE);
            }
            // A value of exactly 0.0 counts as "no rating" and shows the none string with zero
            // stars. Any other value is shown with one decimal in the default locale (3.84 becomes
            // "3.8") and cast to float for the bar. The same rule applies to geteR and getsR
            // below.
            if (account.getoR() != 0.0) {
                attitudeText.setText(String.format("%.1f", account.getoR()));
                attitudeRating.setRating((float) account.getoR());
            } else {
                attitudeText.setText(getString(R.string.none));
                attitudeRating.setRating(0.0f);
            }
            if (account.geteR() != 0.0) {
                speedText.setText(String.format("%.1f", account.geteR()));
                speedRating.setRating((float) account.geteR());
            } else {
                speedText.setText(getString(R.string.none));
                speedRating.setRating(0.0f);
            }
            if (account.getsR() != 0.0) {
                efficiencyText.setText(String.format("%.1f", account.getsR()));
                efficiencyRating.setRating((float) account.getsR());
            } else {
                efficiencyText.setText(getString(R.string.none));
                efficiencyRating.setRating(0.0f);
            }

        } else {
            // Logged-out state: the nick text becomes the login prompt and the level becomes "-".
            // Every row that needs an account is hidden, so the click handlers on those rows can
            // assume a logged-in user.
            nickText.setText(R.string.click_login);
            headImage.showResource(R.drawable.ic_common_default_head_128px);
            levelText.setText("-");
            logoutButton.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
            safeLayout.setVisibility(View.GONE);
            historyDivider.setVisibility(View.GONE);
            safeDivider.setVisibility(View.GONE);
            certIcon.setVisibility(View.GONE);
            earnestIcon.setVisibility(View.GONE);
            bondLayout.setVisibility(View.GONE);
            certLayout.setVisibility(View.GONE);
            bondDivider.setVisibility(View.GONE);
            certDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the shared handler, or null when no view currently exists, so callers have to check
     * before posting.
     */
    public static Handler getHandlerInstance() {
        return mainHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        bindViews(view);
        // The handler is built only when none exists. Its callbacks capture the instance that
        // created it, so every message updates that instance's views.
        if (mainHandler == null) {
            // The no-argument Handler binds to the Looper of the current thread, and onCreateView
            // runs on the main thread, so handleMessage can touch views directly.
            mainHandler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Dispatches on what-codes taken from HandlerManager; a message whose code
                    // matches none of the branches is ignored.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.REFRESH)) {
                        updateAccountView();
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_THIRD_LOGIN)) {
                        AccountModel data = (AccountModel) msg.obj;
                        if (data != null) {
                            updateAccountView();
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ON_WORK)) {
                        // On a status of 1, the local on-service flag and the shared refresh
                        // interval change together: 20 s while working, 60 otherwise.
                        Result<Boolean> data = (Result<Boolean>) msg.obj;
                        if (data != null && data.getStatus() == 1) {
                            // The payload is converted to a flag. True sets the account on service
                            // and a 20-second refresh interval; false clears it and sets 60
                            // seconds.
                            boolean isOn = DateTextUtils.toBoolean(data.getData());
                            if (isOn) {
                                AccountManager.accountModel.setOnService(true);
                                AppConfig.refreshSeconds = 20;
                            } else {
                                AccountManager.accountModel.setOnService(false);
                                AppConfig.refreshSeconds = 60;
                            }
                            // The label is read back from the flag that was just set, so it always
                            // matches the model.
                            if (AccountManager.accountModel.isOnService()) {
                                onServiceText.setText(R.string.working);
                            } else {
                                onServiceText.setText(R.string.start_working);
                            }

                            // The server's message is shown for 800 ms, and only on status 1; any
                            // other status or a null result changes nothing and shows nothing.
                            MessageAlert.showMessageFor(getActivity(), data.getMessage(), 800L);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_LOG_OUT)) {
                        // On a successful logout, push is unbound and the account is cleared
                        // before the broadcast is sent, so the receiver sees a null account and
                        // redraws the logged-out state.
                        Result<String> data = (Result<String>) msg.obj;
                        if (data != null && data.getStatus() == 1) {
                            AccountManager accountManager = new AccountManager(getActivity());
                            accountManager.unbindBaiduPush();
                            accountManager.clearAccount();
                            // This action must match the IntentFilter registered in onCreateView,
                            // or the redraw never happens.
                            Intent intent = new Intent("COM.BOBO.MASTER.LOGIN.REFRESH");
                            getActivity().sendBroadcast(intent);
                        }
                    }else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.UNBIND_BAIDU_PUSH_CHANNEL_ID)) {
                        // Only a status-1 unbind result stops the push service; any other status
                        // leaves it running.
                        Result<String> data = (Result<String>) msg.obj;
                        if (data != null && data.getStatus() == 1) {
                           //取消推送
                            PushManager.stopWork(getContext());
                        }
                    }
                }
            };
        }
        // Disables itself until onResume to block repeat taps. Logged-out users go to the login
        // page; logged-in users go to the profile page, with a "head" name extra and a fixed
        // title.
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                if (AccountManager.accountModel == null) {
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                } else {
                    intent.setClass(getActivity(), MasterRealNamePerfectActivity.class);
                    intent.putExtra("name", "head");
                    intent.putExtra("title", "个人信息");
                }
                startActivity(intent);
            }
        });

        // The nick text and the head image each disable themselves and forward to the head
        // layout's listener, so all three share one navigation rule.
        nickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                headLayout.performClick();
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                headLayout.performClick();
            }
        });

        // Without an account no page opens, so onResume would never run to re-enable the row; the
        // handler re-enables the view itself before showing the login notice.
        equityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                if (AccountManager.accountModel == null) {
                    view.setEnabled(true);
                    MessageAlert.showResourceMessage(getActivity(), R.string.please_login, 800L);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMajorEquityActivity.class);
                // The destination receives the icon, nick, level and earnest money amount as
                // extras, taken from the model at tap time.
                intent.putExtra("icon", AccountManager.accountModel.getIcon());
                intent.putExtra("nick", AccountManager.accountModel.getNick());
                intent.putExtra("level", AccountManager.accountModel.getLevel());
                intent.putExtra("wallet", AccountManager.accountModel.getWallet().getEarnestMoney());
                startActivity(intent);
            }
        });

        // Wallet, publish, introduction, skill, evaluate and share all follow the same rule:
        // disable, then open the login page when there is no account, otherwise their own page.
        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                if (AccountManager.accountModel == null) {
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                } else {
                    intent.setClass(getActivity(), MineMajorWalletActivity.class);
                }
                startActivity(intent);
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                if (AccountManager.accountModel == null) {
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                } else {
                    intent.setClass(getActivity(), MineMajorPublishServiceListActivity.class);
                }
                startActivity(intent);
            }
        });

        introductionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                if (AccountManager.accountModel == null) {
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                } else {
                    intent.setClass(getActivity(), MineMajorMasterIntroductionActivity.class);
                }
                startActivity(intent);
            }
        });

        skillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                if (AccountManager.accountModel == null) {
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                } else {
                    intent.setClass(getActivity(), MineMajorMasterSkillsActivity.class);
                }
                startActivity(intent);
            }
        });

        evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                if (AccountManager.accountModel == null) {
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                } else {
                    intent.setClass(getActivity(), MineMajorEvaluateActivity.class);
                }
                startActivity(intent);
            }
        });

        // Only shows a fixed notice and opens nothing; the button stays disabled until the next
        // onResume.
        teamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                MessageAlert.showMessageFor(getActivity(), "敬请期待", 800L);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent=new Intent();
                if(AccountManager.accountModel==null){
                    intent.setClass(getActivity(), MasterLoginPwdPageActivity.class);
                }else{
                    intent.setClass(getActivity(), MineMenuShareActivity.class);
                }
                startActivity(intent);
            }
        });

        // Not disabled on tap. Reading the account without a null check relies on
        // updateAccountView showing this button only while logged in.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out is refused while the account is on service; the user has to stop
                // working first.
                if (AccountManager.accountModel.isOnService()) {
                    MessageAlert.showResourceMessage(getActivity(), R.string.please_quit_working, 800L);
                    return;
                }
                SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                pDialog.setContentText(getString(R.string.confirm_logout));
                pDialog.setConfirmText(getResources().getString(R.string.confirm));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The logout result goes to the main activity's handler when one exists,
                        // and otherwise to this fragment's handler, whose ACCOUNT_LOG_OUT branch
                        // clears the account.
                        AccountManager accountManager = new AccountManager(getContext());
                        if (MainActivity.getMainHandler() != null) {
                            accountManager.setHandler(MainActivity.getMainHandler());
                        } else {
                            accountManager.setHandler(mainHandler);
                        }
                        accountManager.logout();
                        sweetAlertDialog.dismissWithAnimation();
                        // The screen is redrawn once the dialog finishes dismissing, which picks
                        // up whatever account state exists at that moment.
                        sweetAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                updateAccountView();
                            }
                        });
                    }
                });

                pDialog.setCancelText(getResources().getString(R.string.cancel));
                pDialog.show();
            }
        });

        // Certification, history, safety and bond rows are visible only when logged in, so these
        // handlers open their pages without checking for an account.
        certLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MasterRealNameCertActivity.class);
                // The certification page gets a "cer" name extra, where the head-layout path
                // passes "head".
                intent.putExtra("name", "cer");
                startActivity(intent);
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMenuHistoryOrderDetailActivity.class);
                startActivity(intent);
            }
        });

        safeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMenuSafeActivity.class);

                startActivity(intent);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMenuHelpActivity.class);
                startActivity(intent);
            }
        });

        // Not disabled on tap, so every tap shows the notice again.
        skillImproveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageAlert.showMessageFor(getActivity(), "敬请期待", 800L);
            }
        });

        bondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMenuEarnestMoneyDetailActivity.class);
                startActivity(intent);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMenuAboutActivity.class);
                startActivity(intent);
            }
        });

        // The on-service toggle runs three checks in order: an account must exist; an unauthed
        // account may only proceed when already on service, so it can still stop working; GPS must
        // be open. Only then is getOnWork sent, and its result comes back as an ON_WORK message on
        // mainHandler.
        onServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountModel account = AccountManager.accountModel;
                if (account != null) {
                    if (!account.isAuthed() && !AccountManager.accountModel.isOnService()) {
                        MessageAlert.showMessageFor(getActivity(), getString(R.string.please_authed), 2000L);
                        return;
                    }
                    if (!LocationHelper.isGpsOpen(getActivity())) {
                        MessageAlert.showMessageFor(getActivity(), getString(R.string.please_GPS), 2000L);
                        // The GPS prompt appears only while the "GPS_run" preference is 0, which
                        // includes the case where the key was never set.
                        SharedPreferences gpsRun = PreferenceManager.getDefaultSharedPreferences(getContext());
                        if (gpsRun != null && gpsRun.getInt("GPS_run", 0) == 0) {
                            if (locationHelper == null)
                                locationHelper = LocationHelper.create(getActivity());
                            locationHelper.promptOpenGps(false);
                        }
                        return;
                    }
                    TaskRequest taskRequest = new TaskRequest(getActivity());
                    // Uses the static handler, so the result reaches whichever instance created
                    // it.
                    taskRequest.setHandler(mainHandler);
                    taskRequest.getOnWork();
                } else {
                    MessageAlert.showMessageFor(getActivity(), getString(R.string.please_login), 2000L);
                }
            }
        });

        // Not disabled on tap and not gated on login.
        noPushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MineMenuPushActivity.class);
                startActivity(intent);
            }
        });

        // Acts only when the account is null, so this broadcast redraws the logged-out state; a
        // broadcast received while logged in changes nothing here.
        IntentFilter intentFilter = new IntentFilter("COM.BOBO.MASTER.LOGIN.REFRESH");
        loginRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AccountManager.accountModel == null) {
                    updateAccountView();
                }
            }
        };
        // Registered against the activity on every onCreateView; onDestroyView unregisters it.
        getActivity().registerReceiver(loginRefreshReceiver, intentFilter);
        // The first fill runs after binding and listener setup, so the initial state matches the
        // current account.
        updateAccountView();
        return view;
    }

    /**
     * Unregisters the receiver that onCreateView added, and clears and nulls the static handler so
     * late request results cannot reach views that no longer exist; the next onCreateView builds a
     * fresh handler.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(loginRefreshReceiver);

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    /**
     * Re-enables every view that a click handler disabled before leaving the screen, then sets the
     * work label from the shared on-service flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        walletButton.setEnabled(true);
        publishButton.setEnabled(true);
        introductionButton.setEnabled(true);
        skillButton.setEnabled(true);
        evaluateButton.setEnabled(true);
        teamButton.setEnabled(true);
        shareButton.setEnabled(true);
        nickText.setEnabled(true);
        headImage.setEnabled(true);
        equityLayout.setEnabled(true);
        headLayout.setEnabled(true);
        historyLayout.setEnabled(true);
        safeLayout.setEnabled(true);
        helpLayout.setEnabled(true);
        bondLayout.setEnabled(true);
        certLayout.setEnabled(true);
        aboutLayout.setEnabled(true);
        if (AccountManager.accountModel != null && AccountManager.accountModel.isOnService() && onServiceText != null) {
            onServiceText.setText(R.string.working);
        } else {
            onServiceText.setText(R.string.start_working);
        }
    }
}
