/*
 * Runs the chat screen with user u1, opened from its conversation row, against the stub server:
 * text, gallery and camera photos, opening a picture, recording and playing voice, and where new
 * messages are inserted. Before each test it grants storage and audio permissions, adds external
 * storage, and waits for the history and the screen's category, so sends do not race the loading;
 * after each test the news screen is closed. Sends are checked on the server through sent, and
 * shown messages through row, which only sees rows the list has laid out.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.controls.AudioRecorderButton;
import com.lanvevio.master.fragments.news.NewsScreen;
import com.lanvevio.master.models.message.MsgBaseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.AccountManager;
import api.AudioPlayer;
import api.VoiceRecorder;
import server.StubServer;

/** J32: chat with u1 from its conversation row: text (blank not sent), photos from gallery and camera, pictures, voice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsChatTest {
    /**
     * The news screen whose chat is under test; it is closed after each test.
     */
    private NewsScreen screen;
    private NewsMessageDetailActivity chat;

    @Before
    public void open() {
        // Storage and audio permissions are granted up front, so photo and voice actions do not
        // stop on these prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.addExternalDir("sdcard"); // the shared storage that Environment.isExternalStorageManager asks about
        screen = NewsScreen.open();
        chat = screen.chat();
        // The seeded history holds a text received from u1; row finds it once the list has laid it
        // out.
        TestSupport.await("history", () -> row("T", 0, "师傅您好，明天上午能上门吗？") != null);
        // Waiting for category keeps sends from starting before the screen has loaded it.
        TestSupport.await("category", () -> "4".equals(chat.category));
    }

    @After
    public void close() {
        screen.close();
    }

    /** The last message m1 sent to u1 on the server, of this type, or null. */
    private static JSONObject sent(String type) {
        // Scans the server's messages in order and keeps the last match, so the latest send wins;
        // null when none matches.
        JSONObject last = null;
        for (Object o : StubServer.state().getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            if ("m1".equals(m.getString("from")) && "u1".equals(m.getString("to")) && type.equals(m.getString("type"))) last = m;
        }
        return last;
    }

    /** The chat row of this type and side (1 mine) whose text or images hold this value. */
    private View row(String type, int mine, String value) {
        RecyclerView list = chat.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each laid-out child is mapped to its adapter position and model, so rows not laid
            // out are never found.
            MsgBaseModel m = chat.adapter.messages.get(list.getChildAdapterPosition(list.getChildAt(i)));
            // value is compared with text, images and voice, so the one helper finds text, photo
            // and voice rows; mine is 1 for m1's own rows.
            if (type.equals(m.getType()) && m.getMine() == mine
                    && (value.equals(m.getText()) || value.equals(m.getImages()) || value.equals(m.getVoice()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Picks this file in the gallery that the photo button opens. */
    private void pick(File file) {
        chat.layoutPhoto.performClick();
        // Takes the picker intent the photo button started and answers it with the file's uri.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void sendTextButNotBlank() {
        // A blank text is clicked too; the count check below shows it was not sent.
        chat.editMessage.setText("   ");
        chat.tvSend.performClick();
        chat.editMessage.setText("明天上午九点到");
        assertEquals(View.VISIBLE, chat.tvSend.getVisibility());
        chat.tvSend.performClick();
        TestSupport.await("sent", () -> sent("T") != null);
        assertEquals("明天上午九点到", sent("T").getString("text"));
        // The message count minus two must be one: one send on top of the messages stored before,
        // so the blank click added none.
        assertEquals(1, StubServer.state().getJSONArray("messages").size() - 2);
        TestSupport.await("shown", () -> row("T", 1, "明天上午九点到") != null);
        // The input is cleared after a send.
        assertEquals("", chat.editMessage.getText().toString());
    }

    @Test
    public void photosFromGalleryAndCameraAndOpenPicture() throws IOException {
        pick(TestSupport.jpeg(new File(chat.getCacheDir(), "door.jpg"), 8, 8));
        TestSupport.await("gallery photo sent", () -> sent("I") != null);
        String galleryPath = sent("I").getString("images");
        // The server names the upload with an underscore followed by the picked file's name.
        assertTrue(galleryPath.endsWith("_door.jpg"));

        chat.layoutCamera.performClick(); // asks for the camera first; granted, the camera opens
        // The permission prompt's request code is passed back with a grant, which lets the camera
        // action continue.
        int code = shadowOf(chat).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(code, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output uri's last segment names the file the screen expects in its external cache
        // dir.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        TestSupport.jpeg(new File(chat.getExternalCacheDir(), output.getLastPathSegment()), 8, 8); // the camera app writes the photo there
        // The camera answers with no data intent; the screen reads the file it named.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera send shows as the last image message changing away from the gallery one.
        TestSupport.await("camera photo sent", () -> !galleryPath.equals(sent("I").getString("images")));

        View photo = row("I", 1, galleryPath);
        assertNotNull(photo);
        // Clicking the picture in m1's own row opens the viewer; curId must be the id of the first
        // image statusCache holds for this chat.
        photo.findViewById(R.id.ivMine).performClick();
        TestSupport.await("viewer", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(GeneralViewPictureActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(AccountManager.statusCache.queryImages(chat.model.getId()).get(0).getId(), viewer.getLongExtra("curId", 0));
    }

    @Test
    public void recordSendAndPlayVoice() throws Exception {
        chat.ivVoice.performClick();
        AudioRecorderButton button = chat.recorderButton;
        assertEquals(View.VISIBLE, button.getVisibility());
        // Touches need a laid-out button, so the test waits for a nonzero width.
        TestSupport.await("recorder shown", () -> button.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: the long press starts the recording
        // The recorder field is private, so reflection reads the file path it records to, and the
        // test writes bytes there itself.
        Field f = AudioRecorderButton.class.getDeclaredField("recorder");
        f.setAccessible(true);
        String file = ((VoiceRecorder) f.get(button)).getFilePath();
        Files.write(new File(file).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3}); // what the microphone gave
        // Holding three more seconds puts the recorded length between 3 and 4 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The up event reuses down time t, so it ends the same press and triggers the send.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));

        TestSupport.await("voice sent", () -> sent("V") != null);
        // The voice field is itself JSON: fileName is the local path, time the length in seconds,
        // filePath the server's name for the upload.
        JSONObject voice = JSON.parseObject(sent("V").getString("voice"));
        assertEquals(file, voice.getString("fileName"));
        float seconds = voice.getFloatValue("time");
        assertTrue("" + seconds, seconds >= 3 && seconds <= 4);
        assertTrue(voice.getString("filePath").endsWith("_" + new File(file).getName()));

        String stored = sent("V").getString("voice");
        TestSupport.await("voice row", () -> row("V", 1, stored) != null);
        View row = row("V", 1, stored);
        // The row shows the rounded seconds followed by a double quote, so 3.4 seconds shows as 3.
        assertEquals("语音信息 " + Math.round(seconds) + "\"", ((TextView) row.findViewById(R.id.tvMTime)).getText().toString());
        // Robolectric's media player needs media info for the file before it can play it; a
        // duration of 1000 ms is registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.findViewById(R.id.layoutMineVoice).performClick();
        assertTrue(AudioPlayer.getPlayer().isPlaying());
        long id = chat.adapter.messages.get(chat.recyclerView.getChildAdapterPosition(row)).getId();
        // Playing a voice message sets its status in statusCache to 1.
        TestSupport.await("played", () -> AccountManager.statusCache.getMessageById(id).getStatus() == 1);
    }

    @Test
    public void receivedAndSentMessagesAreInsertedAtTheEnd() {
        // Each insertion records its end minus the item count; 0 means the range was appended at
        // the end.
        List<Integer> pastTheEnd = new ArrayList<>();
        chat.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                pastTheEnd.add(start + count - chat.adapter.getItemCount());
            }
        });
        // Rewrites stored message 20001 with id 20003, new text and delivered set to false, so the
        // screen receives it as a new incoming message.
        StubServer.edit("messages", "20001", m -> {
            m.put("id", 20003);
            m.put("text", "还在吗？");
            m.put("delivered", false);
        });
        TestSupport.await("received", () -> row("T", 0, "还在吗？") != null);
        chat.editMessage.setText("在的");
        chat.tvSend.performClick();
        TestSupport.await("sent", () -> row("T", 1, "在的") != null);
        // Both the received and the sent message were inserted as the last items.
        assertEquals("[0, 0]", pastTheEnd.toString());
    }

    @Test
    public void failedUploadIsShown() throws IOException {
        // An empty file makes the upload fail; the refusal message is shown and no image message
        // reaches the server.
        File empty = new File(chat.getCacheDir(), "empty.jpg");
        assertTrue(empty.createNewFile());
        pick(empty);
        TestSupport.await("message", () -> TestSupport.messages().contains("请选择要上传的文件"));
        assertNull(sent("I"));
    }
}
