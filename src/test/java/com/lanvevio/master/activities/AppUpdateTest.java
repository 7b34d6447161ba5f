package com.lanvevio.master.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import server.StubServer;

/**
 * J60: at the start MainActivity asks the server for the app version; a newer one is downloaded and installed. The
 * package parser is the device's: the downloaded archive's package and signer are told to Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends AccountJobBase {
    /**
     * Two distinct signers; only whether the archive's signer matches the installed one matters.
     */
    private static final Signature OURS = new Signature("0a0b0c0d"), OTHER = new Signature("01020304");
    /**
     * The download body, compared byte for byte with the written file.
     */
    private final byte[] apk = "PK new master app".getBytes(StandardCharsets.UTF_8);

    @Before
    public void installedAppIsSigned() throws ReflectiveOperationException {
        // as on a device, the app's external cache lies in the external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalCacheDir().getParentFile().toPath());
        // a new process: FileProvider keeps the roots it read (an earlier test's folders) in a static map
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private; if it is absent, reflection throws and the set-up fails.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The installed app's signer, which the downloaded archive's signer is compared with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{OURS};
    }

    /** The downloaded file, which the device's parser reads as this app signed by this signer. */
    private File archive(Signature signer) {
        // The app must write to exactly this path: the archive info is registered for it and
        // download() waits for it.
        File file = new File(app.getExternalCacheDir() + "/apk/installer.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{signer};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    private static void awaitPrompt(String text) {
        // An earlier dialog may still be the latest, so both the type and the text of a showing
        // dialog are checked.
        TestSupport.await(text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()));
    }

    /** The next screen started other than the app's own (MainActivity opens the login screen without an account). */
    private Intent nextOutside() {
        Intent next;
        do {
            // The app's own screens carry an explicit component; an outside screen's intent has
            // none. Skipped intents are consumed too.
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && next.getComponent() != null);
        return next;
    }

    /** A newer version is offered at the start; the offer is taken and the download awaited. */
    private File download(Signature signer, boolean forced) {
        File file = archive(signer);
        StubServer.release(2, "1.1", forced, apk);
        startMain(null);
        awaitPrompt(app.getString(R.string.app_version_download));
        TestSupport.confirmSweetAlert();
        TestSupport.await("download", file::isFile);
        // Once the file exists, the looper runs the finished download's handling.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // With the install right granted, an install prompt follows instead of the settings
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        File file = download(OURS, false);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        awaitPrompt(app.getString(R.string.app_version_install));
        TestSupport.confirmSweetAlert();
        Intent install = nextOutside();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The app's FileProvider authority; the read grant lets the installer open the file.
        assertEquals("com.lanvevio.master.fileProvider", install.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void forcedUpdateFromAnotherSignerIsDropped() {
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        download(OTHER, true);
        // Even a forced update from another signer closes the prompt and starts no install.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextOutside());
    }

    @Test
    public void withoutTheInstallRightTheSettingsOpen() {
        // No install right is granted here, so the settings screen for this package opens instead.
        download(OURS, true);
        Intent settings = nextOutside();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
