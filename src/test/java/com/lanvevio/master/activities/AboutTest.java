/*
 * Checks the About screen opened from the Mine tab, starting with no saved account so MainActivity
 * opens the login screen first. The version line must match the installed versionName, and each
 * agreement row opens MineMenuAboutPrivacyActivity, which assertPage checks for loaded asset,
 * title, packaged HTML and back button.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.lanvevio.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** J57 About from the Mine tab: the installed version and the two agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AccountJobBase {

    @Test
    public void aboutShowsVersionAndAgreements() throws Exception {
        openLogin();
        mine().aboutLayout.performClick();
        MineMenuAboutActivity about = follow(main, MineMenuAboutActivity.class);
        // The expected version comes from the package manager, so the test follows whatever
        // versionName the build sets.
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("version " + installed, about.versionText.getText().toString());

        about.privacyLayout.performClick();
        // Both rows start the same activity class; only the asset and title tell them apart.
        assertPage(follow(about, MineMenuAboutPrivacyActivity.class), "privacy.html", "隐私政策");
        about.useAccessLayout.performClick();
        assertPage(follow(about, MineMenuAboutPrivacyActivity.class), "useAccess.html", app.getString(R.string.use_access));
    }

    private void assertPage(MineMenuAboutPrivacyActivity page, String asset, String title) throws IOException {
        WebView web = page.webView;
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        assertEquals(title, ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        // Opening the asset proves it is packaged and holds HTML, not only that its URL was
        // requested.
        try (InputStream in = app.getAssets().open(asset)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
        page.backButton.performClick();
        assertTrue(page.isFinishing());
    }
}
