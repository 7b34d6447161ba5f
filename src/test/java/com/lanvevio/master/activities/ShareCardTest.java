/*
 * Checks the invitation card screen opened by the Mine tab's share button: the masked phone
 * number, the link decoded from the QR image, and saving the card into the public Pictures folder
 * with a media scan. The second test blanks the account's phone number on the server before the
 * Mine tab loads, so the card shows an empty number.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvevio.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StubServer;

/** J51 the invitation card: a QR code of the download link with the master as referee, saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ShareCardTest extends MineJobBase {

    @Test
    public void cardShowsInvitationQrAndIsSavedToGallery() throws Exception {
        openMine();
        MineMenuShareActivity share = open(main, mine.shareButton, MineMenuShareActivity.class);
        // The number is masked, keeping the first three and the last four digits.
        assertEquals("138****0001", ((TextView) share.findViewById(R.id.tvUserTel)).getText().toString());

        // The QR code is read back from the bitmap actually shown; its pixels are copied with a
        // row stride equal to the width so the array is laid out row by row.
        Bitmap qr = ((BitmapDrawable) share.qrCodeImage.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white before QRCodeReader decodes it.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The link carries the account id m1 both as id and as referee, with type W.
        assertEquals("http://download.example:8080/Download/?id=m1&referee=m1&type=W", link);

        share.saveLayout.performClick();
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
        // The card is written as a fixed-name JPEG in public Pictures; both a non-empty file and
        // its path among the media scanner's saved paths are required.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screen_shot_master.jpg");
        assertTrue(saved.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    public void cardOfAnAccountWithoutPhoneNumber() {
        // Edited before openMine, so the account loads with an empty tel.
        StubServer.edit("accounts", "m1", a -> a.put("tel", ""));
        openMine();
        MineMenuShareActivity share = open(main, mine.shareButton, MineMenuShareActivity.class);
        assertEquals("", ((TextView) share.findViewById(R.id.tvUserTel)).getText().toString());
    }
}
