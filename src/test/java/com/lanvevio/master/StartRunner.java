/*
 * Walks through a first launch by hand and prints each screen's visible texts. It covers the
 * splash screen and its consent dialog, MainActivity and its push question, the password login
 * with fixed credentials, and finally the task list after login. Each step builds the next
 * activity from the Intent the previous one started, as recorded by Robolectric. It waits with
 * TestSupport.await wherever a server reply or a dismissal must come first. Nothing is asserted: a
 * missing dialog, intent or view throws and ends the run.
 */
package com.lanvevio.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.activities.MainActivity;
import com.lanvevio.master.activities.MasterLoginPwdPageActivity;
import com.lanvevio.master.activities.SplashActivity;
import com.lanvevio.master.adapters.pages.NavFragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;

/**
 * The README's start command: the stand-in server, then the app from its launcher in Robolectric, printing what
 * the screens show (not part of the normal test run: the name does not match surefire's includes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    @SuppressWarnings("unchecked")
    public void start() {
        TestSupport.startServer();
        System.out.println("== stand-in server on api.server.example:8080 / files.server.example");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("SplashActivity", splash.getWindow().getDecorView());
        // getLatestDialog returns the last dialog shown, so the consent dialog must be the most
        // recent one after SplashActivity's setup.
        Dialog consent = ShadowDialog.getLatestDialog();
        show("consent dialog", consent.getWindow().getDecorView());
        System.out.println("-- press 同意并接受");
        // The confirm button's id comes from the SweetAlert library's resources, not the app's.
        consent.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        // MainActivity is built from the Intent SplashActivity recorded as started, so it receives
        // the same extras.
        ActivityController<MainActivity> mainController =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = mainController.get();
        Dialog push = ShadowDialog.getLatestDialog();
        show("push question", push.getWindow().getDecorView());
        System.out.println("-- press 暂不需要");
        ((androidx.appcompat.app.AlertDialog) push).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is no longer showing, since its answer may be handled after the
        // click returns.
        TestSupport.await("push answer", () -> !push.isShowing());
        StringBuilder tabs = new StringBuilder();
        // Tab titles are joined with " | ", so three items print as A | B | C, with no separator
        // before the first.
        for (int i = 0; i < main.bottomNav.getMenu().size(); i++) {
            tabs.append(i == 0 ? "" : " | ").append(main.bottomNav.getMenu().getItem(i).getTitle());
        }
        System.out.println("== MainActivity tabs: " + tabs + " (pages: "
                + ((NavFragmentAdapter) main.viewPager.getAdapter()).fragments.size() + ")");

        // The next activity MainActivity started; it is used below to build
        // MasterLoginPwdPageActivity, so it must target that screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("== MainActivity opens " + next.getComponent().getShortClassName());
        // Main is paused and stopped while the login page is in front. It is restarted and resumed
        // only after login finishes, as a covered activity would be.
        mainController.pause().stop();
        ActivityController<MasterLoginPwdPageActivity> loginController =
                Robolectric.buildActivity(MasterLoginPwdPageActivity.class, next).setup();
        MasterLoginPwdPageActivity login = loginController.get();
        show("MasterLoginPwdPageActivity", login.getWindow().getDecorView());
        System.out.println("-- log in as master01 / 123456, tick the agreement, press 登录");
        ((EditText) login.findViewById(R.id.editUser)).setText("master01");
        ((EditText) login.findViewById(R.id.editPwd)).setText("123456");
        ((CheckBox) login.findViewById(R.id.checkConfirm)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // The login page finishing is the sign that the login reply has been handled.
        TestSupport.await("login", login::isFinishing);
        loginController.pause().stop().destroy();
        mainController.restart().resume();
        System.out.println("== logged in: " + AccountManager.accountModel.getNick());

        // The first fragment held by the pager's adapter is the task hall, and its RecyclerView is
        // read straight from that fragment's view.
        View hall = ((NavFragmentAdapter) main.viewPager.getAdapter()).fragments.get(0).getView();
        RecyclerView list = hall.findViewById(R.id.listTask);
        // The unchecked cast, allowed by the method's SuppressWarnings, gives a concrete holder
        // type so that createViewHolder and bindViewHolder can be called.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        TestSupport.await("task hall", () -> rows.getItemCount() > 0);
        System.out.println("== task hall (任务): " + rows.getItemCount() + " tasks");
        // A holder is created and bound here for each position, so every task is printed whatever
        // rows the list itself has attached. Row numbers start at 1.
        for (int i = 0; i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            System.out.println("  row " + (i + 1) + ": " + String.join(" / ", texts(row.itemView, new ArrayList<>())));
        }
        mainController.pause().stop().destroy();
    }

    /**
     * Prints one line per screen: its name, then its visible texts joined with " / ".
     */
    private static void show(String screen, View root) {
        System.out.println("== " + screen + ": " + String.join(" / ", texts(root, new ArrayList<>())));
    }

    /** The texts of the shown TextViews (buttons too) under the view, in layout order. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // EditText is a TextView but is left out, so typed input is not printed; buttons are
        // TextViews and are kept. Newlines become spaces so each screen stays on one line.
        if (view instanceof TextView && !(view instanceof EditText)) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
