/*
 * Keeps chat conversations in a SQLite file chosen by a suffix, using two tables: uGroup holds one
 * row per sender pair (fromUser, fromType) with an unread count and a last-activity time, and msg
 * holds messages linked to it by uGroupId. Incoming batches pass through saveIncomingMessages,
 * which finds or creates each group, inserts the messages and posts results to the bound Handler.
 * Outgoing messages are stored first and then uploaded through sendToServer. Reads build model
 * objects from cursors, and reading marks non-voice messages as read. The constructors open the
 * database, and bind must set the Handler before most send methods post anything.
 */
package api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.models.message.MsgBaseModel;
import com.lanvevio.master.models.message.MsgModel;
import com.lanvevio.master.models.message.MsgUQueryModel;
import com.lanvevio.master.models.message.Recorder;
import com.lanvevio.master.utils.ApiClient;
import com.lanvevio.master.utils.FileUtil;

import app.config.ApiUrls;
import app.config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DateTextUtils;

public class MessageDb {

    /**
     * Opened by openDatabase from either constructor; every query and update in this class uses
     * this handle.
     */
    public SQLiteDatabase db;
    public Context context;
    /**
     * fromUser of the conversation that is open on screen; saveIncomingMessages compares each
     * incoming group against it to decide whether to deliver the messages at once and mark them
     * read.
     */
    public String currentUser;
    /**
     * Receives all results as android.os.Message objects whose what codes come from
     * HandlerManager; when it is null nothing is posted. It is set by bind, replaced by
     * sendGroupList and cleared by reset.
     */
    public Handler handler;
    public static Object LOCK = new Object();

    public void bind(String currentUser, @NonNull Handler handler) {
        this.currentUser = currentUser;
        this.handler = handler;
    }

    public void dispose() {

    }

    /**
     * A count of zero resets the unread counter, and any other count is added to the stored value,
     * so a negative count lowers it. Example: a stored newCount of 3 with count 2 becomes 5.
     */
    public final void updateGroupNewCount(long groupId, int count) {
        String sql = "";
        if (count == 0) {
            sql = "UPDATE uGroup SET newCount=0 WHERE ID= " + groupId;
        } else {
            sql = "UPDATE uGroup SET newCount = (newCount + " + count + ") WHERE ID= " + groupId;
        }
        db.execSQL(sql);
    }

    /**
     * Stamps the group with the current time as text; queryGroupList sorts on this column in
     * descending order, so the group moves to the top of the list.
     */
    public final void updateGroupNewTime(long groupId) {
        String sql = "UPDATE uGroup SET newTime='" + DateTextUtils.formatDateTime(new Date()) + "' WHERE ID= " + groupId;
        db.execSQL(sql);
    }

    /**
     * Refreshes the sender details from an incoming batch and adds the batch size to the unread
     * count, e.g. 4 stored plus 3 new messages gives 7. group.getMsgs() must be non-null.
     * String.valueOf turns a null field into the text null before escaping, so it is stored as
     * that text rather than as SQL NULL.
     */
    public final void updateGroupInfo(long groupId, MsgUQueryModel group) {
        String sql = "UPDATE uGroup SET fromNick=" + DatabaseUtils.sqlEscapeString(String.valueOf(group.getFromNick()))
                + ",fromIcon=" + DatabaseUtils.sqlEscapeString(String.valueOf(group.getFromIcon()))
                + ",fromType=" + DatabaseUtils.sqlEscapeString(String.valueOf(group.getFromType())) +
                ",newCount = (newCount + " + group.getMsgs().size() + ")" +
                ",newTime ='" + DateTextUtils.formatDateTime(new Date()) + "' WHERE ID= " + groupId;
        db.execSQL(sql);
    }

    /**
     * System notices share one group keyed by fromUser 0 and fromType S, which is created on first
     * use. If voiceMsg parses into a message, that message is stored as given. Otherwise, when
     * parsing throws or yields null, a text message is built from title and text.
     */
    public void sendSystemMessage(String title, String text, String voiceMsg) {
        MsgUQueryModel group = findGroup("0", "S");
        MsgBaseModel msg = null;
        if (group == null) {
            group = new MsgUQueryModel();
            group.setFromType("S");
            group.setFromUser("0");
            group.setFromNick("安家");
            group.setFromIcon("");
            long groupId = insertGroup(group);
            // db.insert returns -1 on failure; in that case the group id is left unset.
            if (groupId >= 0) {
                group.setId(groupId);
            }
        }

        try {
            msg = JSON.parseObject(voiceMsg, MsgBaseModel.class);
        } catch (Exception e) {
        }

        if (msg == null) {
            msg = new MsgBaseModel();
            msg.setType("T");
            msg.setTitle(title);
            msg.setText(text);
            msg.setStatus(-1);
            msg.setMine(0);
            msg.setCreateTime(DateTextUtils.formatDateTime(new Date()));
            msg.setShowTime(1);
        }
        long msgId = insertMessage(msg, group.getId());
        msg.setId(msgId);

        try {
            // The stored message, including its new row id, travels as the newMsg extra; any
            // failure while sending the broadcast is only logged.
            Intent i = new Intent("COM.BOBO.MASTER.MSG.SYSTEMMSG");
            i.putExtra("newMsg", msg);
            context.sendBroadcast(i);
        } catch (Exception e) {
            Log.d("BoboMsg", e.getMessage());
        }
    }

    /**
     * Groups whose message list is null or empty are skipped. Each remaining group is matched to
     * an existing row by fromUser and fromType, or inserted. Once every group is stored, the full
     * group list is posted a single time to the handler bound now.
     */
    public void saveIncomingMessages(List<MsgUQueryModel> groups) {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                MsgUQueryModel current = groups.get(i);
                List<MsgBaseModel> msgs = current.getMsgs();
                if (msgs != null && msgs.size() > 0) {
                    MsgUQueryModel find = findGroup(current.getFromUser(), current.getFromType());
                    if (find != null) {
                        updateGroupInfo(find.getId(), current);
                    } else {
                        long groupId = insertGroup(current);
                        if (groupId >= 0) {
                            current.setId(groupId);
                        }
                        find = current;
                    }

                    for (int j = 0; j < msgs.size(); j++) {
                        MsgBaseModel msg = msgs.get(j);
                        // The reference time is the group's last message time, or the current time
                        // when there is none. lastMsg only changes at the final message of the
                        // batch, so every message in the batch is compared against the same
                        // reference.
                        String lastTime = find.getLastMsg() == null ? DateTextUtils.formatDateTime(new Date()) : find.getLastMsg().getCreateTime();
                        // showTime becomes 1 when compareDateTime of the message time against the
                        // reference is positive, otherwise 0.
                        msg.setShowTime(DateTextUtils.compareDateTime(msg.getCreateTime(), lastTime) > 0 ? 1 : 0);
                        // Only the final message of the batch becomes the group's lastMsg.
                        // lastTime for this iteration was already read, so this message's own
                        // comparison is unaffected.
                        if (j == msgs.size() - 1) {
                            find.setLastMsg(msg);
                        }
                        insertMessage(msg, find.getId());
                    }

                    //当前用户就在该聊天界面，则需要直接显示聊天信息
                    if (current.getFromUser().equals(this.currentUser)) {
                        // The open chat receives the batch directly. Its messages are then marked
                        // read and the unread count that insertGroup or updateGroupInfo just
                        // raised is reset to zero.
                        notifySingleMessages(current);
                        markGroupRead(find.getId());
                        updateGroupNewCount(find.getId(), 0);
                    }
                }
            }

            //发送所有分组
            sendGroupList(handler);
        }
    }

    /**
     * The initial unread count is the size of the group's message list, or 0 when it has none, as
     * with the system group. Returns the new row id, or -1 if the insert fails.
     */
    public long insertGroup(MsgUQueryModel group) {
        ContentValues values = new ContentValues(6);
        values.put("fromUser", group.getFromUser());
        values.put("fromNick", group.getFromNick());
        values.put("fromIcon", group.getFromIcon());
        values.put("fromType", group.getFromType());
        values.put("newCount", group.getMsgs() != null ? group.getMsgs().size() : 0);
        values.put("newTime", DateTextUtils.formatDateTime(new Date()));
        return db.insert("uGroup", null, values);
    }

    /**
     * Stores the message and writes the row id back into msg. For a received voice message (type V
     * with mine below 1) it also starts an asynchronous download of the audio. msg.getType() must
     * be non-null. images is stored through string concatenation, so a null value becomes the text
     * null.
     */
    public final long insertMessage(final MsgBaseModel msg, long groupId) {
        ContentValues values = new ContentValues(7);
        values.put("uGroupId", groupId);
        values.put("title", msg.getTitle());
        values.put("text", msg.getText());
        values.put("type", msg.getType());
        values.put("createTime", msg.getCreateTime());
        values.put("status", msg.getStatus());
        values.put("images", msg.getImages() + "");
        values.put("mine", msg.getMine());
        values.put("showTime", msg.getShowTime());
        values.put("voice", msg.getVoice());
        values.put("downloaded", 0);

        long msgId = db.insert("msg", null, values);
        msg.setId(msgId);
        if (msg.getType().equals("V") && msg.getMine() < 1) {
            final Recorder recorder = JSON.parseObject(msg.getVoice(), Recorder.class);
            if (recorder != null) {
                ApiClient api = new ApiClient();
                String fileDir;
                // Audio goes to AppConfig.recorderDir when that is set, otherwise to a
                // recorder_audios folder under the app's external cache directory; the folder is
                // created if it is missing.
                if (DateTextUtils.isBlank(AppConfig.recorderDir)) {
                    fileDir = context.getExternalCacheDir() + File.separator + "recorder_audios";
                } else {
                    fileDir = AppConfig.recorderDir;
                }

                if (!FileUtil.fileExists(fileDir)) {
                    FileUtil.createDirectory(fileDir);
                }
                // The file name comes from the message's voice JSON. If the resolved path does not
                // lie inside fileDir, no download starts and the row id is returned unchanged.
                String localPath = fileDir + File.separator + recorder.getFilePath();
                if (!isInsideDirectory(new File(fileDir), new File(localPath))) {
                    return msgId;
                }
                final long rowId = msgId;
                String fileUrl = ApiUrls.buildFullUrl("anjia", recorder.getFilePath(), "");

                api.downloadFile(fileUrl, localPath, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResult(String data) {
                        // Nothing is marked or posted unless an account is signed in and a handler
                        // is bound when the download completes; otherwise the row keeps downloaded
                        // 0. The handler field is read at callback time, not when the download
                        // began.
                        if (AccountManager.localAccount != null && handler != null) {
                            msg.setDownloaded(1);
                            markDownloaded(rowId);

                            // Status 1 plus the row id as text let the receiver locate the message
                            // row whose audio is now on disk.
                            Result result = new Result();
                            result.setStatus(1);
                            result.setData(rowId + "");
                            // From here on, this local Message named msg hides the captured
                            // message model; the msg.setDownloaded call above still refers to the
                            // model.
                            Message msg = Message.obtain();
                            msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_VOICE_DOWNLOADED);
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }
        return msgId;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symlinks. The target must start with
     * the base plus a separator, so a sibling such as recorder_audios2, or the base folder itself,
     * does not match. Example: base /a/rec and target /a/rec/../x resolve to /a/rec and /a/x,
     * which gives false. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts the group's messages as a JSON array string with the MSG_SINGLE code; it does nothing
     * when no handler is bound.
     */
    public final void notifySingleMessages(MsgUQueryModel group) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_SINGLE);
            msg.obj = JSON.toJSONString(group.getMsgs());
            handler.sendMessage(msg);
        }
    }

    /**
     * Messages are removed before their group row. Nothing in the schema links the tables, so
     * deleting only the group would leave its msg rows behind.
     */
    public void deleteGroup(long groupId) {
        String sql1 = "DELETE  FROM msg WHERE uGroupId=" + groupId;
        db.execSQL(sql1);

        String sql2 = "DELETE FROM uGroup WHERE ID=" + groupId;
        db.execSQL(sql2);
    }

    /**
     * Also rebinds this.handler to the given handler, so later callbacks go there. Unlike the
     * other send methods it posts the List itself rather than JSON, and that list is null when no
     * group qualifies.
     */
    public void sendGroupList(Handler handler) {
        if (handler != null) {
            this.handler = handler;
            Message msg = Message.obtain();
            msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_GROUP_LIST);
            msg.obj = queryGroupList();
            handler.sendMessage(msg);
        }
    }

    /**
     * queryHistory marks the messages read and clears the group's unread count as a side effect,
     * so just viewing history changes the stored state.
     */
    public void sendHistory(long groupId, int page) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_HISTORY);
            List<MsgBaseModel> history = queryHistory(groupId, page);
            msg.obj = JSON.toJSONString(history);
            handler.sendMessage(msg);
        }
    }

    /**
     * Picks the row with the highest ID in the group, which is the most recently inserted one, not
     * necessarily the latest createTime. AUTOINCREMENT ids start at 1, so a zero or negative
     * groupId returns null without running a query. Because queryMessage marks non-voice rows
     * read, fetching a last message also marks that message read.
     */
    public MsgBaseModel getLastMessage(long groupId) {
        if (groupId > 0) {
            String sql = "SELECT * FROM msg WHERE ID IN(SELECT MAX(ID) FROM MSG WHERE uGroupId= " + groupId + ")";
            return queryMessage(sql);
        }
        return null;
    }

    /**
     * Reads only the first row of any query over msg and returns null when nothing matches.
     * Non-voice messages are marked read in the table and returned with status 1. Voice messages
     * keep their stored status, which changes through other paths.
     */
    public final MsgBaseModel queryMessage(String sql) {
        Cursor c = null;
        MsgBaseModel msg = null;
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToPosition(0);
                    msg = new MsgBaseModel();
                    msg.setId(c.getLong(c.getColumnIndexOrThrow("ID")));
                    msg.setCreateTime(c.getString(c.getColumnIndexOrThrow("createTime")));
                    msg.setImages(c.getString(c.getColumnIndexOrThrow("images")));
                    msg.setText(c.getString(c.getColumnIndexOrThrow("text")));
                    msg.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                    msg.setType(c.getString(c.getColumnIndexOrThrow("type")));
                    msg.setShowTime(c.getInt(c.getColumnIndexOrThrow("showTime")));
                    msg.setMine(c.getInt(c.getColumnIndexOrThrow("mine")));
                    msg.setDownloaded(c.getInt(c.getColumnIndexOrThrow("downloaded")));
                    if (!msg.getType().equals("V")) {
                        msg.setStatus(1);
                        markRead(msg.getId());
                    } else {
                        msg.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                    }
                    msg.setVoice(c.getString(c.getColumnIndexOrThrow("voice")));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return msg;
    }

    /**
     * Ids below 1 never match an AUTOINCREMENT row, so they return null without a query.
     */
    public MsgBaseModel getMessageById(long id) {
        MsgBaseModel msg = null;
        if (id > 0) {
            String sql = "SELECT * FROM msg WHERE ID = " + id;
            msg = queryMessage(sql);
        }

        return msg;
    }

    /**
     * A page of 1 or more returns a window of 20 messages counted back from the newest, then
     * re-sorted oldest first. Page 0 or below returns the whole group. Example: page 2 uses OFFSET
     * 20, which gives the 21st to 40th newest messages in ascending order. createTime is compared
     * as text.
     */
    public final List<MsgBaseModel> queryHistory(long groupId, int page) {
        List<MsgBaseModel> result = null;
        String sql = "";


        //倒数20条
        if (page > 0) {
            int offset = (page - 1) * 20;
            sql = "SELECT * FROM(SELECT * FROM msg WHERE uGroupId=" + groupId + " ORDER BY  createTime DESC LIMIT " + 20 + " OFFSET " + offset + " ) ORDER BY createTime";
        } else {
            sql = "SELECT * FROM msg WHERE uGroupId=" + groupId + " ORDER BY createTime";
        }
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    result = new ArrayList<>();
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        MsgBaseModel msg = new MsgBaseModel();
                        msg.setId(c.getLong(c.getColumnIndexOrThrow("ID")));
                        msg.setCreateTime(c.getString(c.getColumnIndexOrThrow("createTime")));
                        msg.setImages(c.getString(c.getColumnIndexOrThrow("images")));
                        msg.setText(c.getString(c.getColumnIndexOrThrow("text")));
                        msg.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                        msg.setType(c.getString(c.getColumnIndexOrThrow("type")));
                        // The first message of every returned list always shows its timestamp,
                        // whatever was stored.
                        msg.setShowTime(i == 0 ? 1 : c.getInt(c.getColumnIndexOrThrow("showTime")));
                        msg.setMine(c.getInt(c.getColumnIndexOrThrow("mine")));
                        msg.setDownloaded(c.getInt(c.getColumnIndexOrThrow("downloaded")));
                        if (!msg.getType().equals("V")) {
                            msg.setStatus(1);
                            markRead(msg.getId());
                        } else {
                            msg.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                        }
                        msg.setVoice(c.getString(c.getColumnIndexOrThrow("voice")));
                        result.add(msg);
                    }
                    // When any row is read, the whole group is marked read and its unread count
                    // cleared. For an empty group nothing changes, and the method returns null
                    // rather than an empty list.
                    markGroupRead(groupId);
                    updateGroupNewCount(groupId, 0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Uses the same find-or-create step for the system group as sendSystemMessage, so history can
     * be requested before any system message exists.
     */
    public void sendSystemHistory(int page) {
        MsgUQueryModel group = findGroup("0", "S");

        if (group == null) {
            group = new MsgUQueryModel();
            group.setFromType("S");
            group.setFromUser("0");
            group.setFromNick("安家");
            group.setFromIcon("");
            long groupId = insertGroup(group);
            if (groupId >= 0) {
                group.setId(groupId);
            }
        }
        sendHistory(group.getId(), page);
    }

    public final MsgUQueryModel getGroupById(long id) {
        String sql = "SELECT * FROM uGroup WHERE ID=" + id;
        return queryGroup(sql);
    }

    /**
     * Builds a group from the first matching uGroup row and fills lastMsg through getLastMessage,
     * which runs a second query while this cursor is still open. Returns null when no row matches.
     */
    public final MsgUQueryModel queryGroup(String sql) {
        MsgUQueryModel group = null;
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToPosition(0);
                    group = new MsgUQueryModel();
                    group.setFromIcon(c.getString(c.getColumnIndexOrThrow("fromIcon")));
                    group.setFromUser(c.getString(c.getColumnIndexOrThrow("fromUser")));
                    group.setFromNick(c.getString(c.getColumnIndexOrThrow("fromNick")));
                    group.setFromType(c.getString(c.getColumnIndexOrThrow("fromType")));
                    group.setNewCount(c.getInt(c.getColumnIndexOrThrow("newCount")));
                    group.setId(c.getLong(c.getColumnIndexOrThrow("ID")));
                    group.setLastMsg(getLastMessage(group.getId()));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return group;
    }

    /**
     * A conversation is identified by the pair of sender id and sender type. Both values are
     * quoted with sqlEscapeString, and a null argument becomes the text null, so it never matches
     * a SQL NULL.
     */
    public MsgUQueryModel findGroup(String fromUser, String fromType) {
        String sql = "SELECT * FROM uGroup WHERE fromUser=" + DatabaseUtils.sqlEscapeString(String.valueOf(fromUser))
                + " AND fromType= " + DatabaseUtils.sqlEscapeString(String.valueOf(fromType));
        return queryGroup(sql);
    }

    /**
     * Rows are excluded when fromUser is '0' or fromType is 'S', since either condition fails the
     * AND. Results run from the most recent newTime down. Each group costs one extra query for its
     * last message, and the method returns null, not an empty list, when no row qualifies.
     */
    public final List<MsgUQueryModel> queryGroupList() {
        List<MsgUQueryModel> list = null;
        Cursor c = null;
        String sql = "SELECT * FROM uGroup  WHERE fromUser<>'0' AND fromType<>'S' ORDER BY newTime DESC";
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        MsgUQueryModel group = new MsgUQueryModel();
                        group.setFromIcon(c.getString(c.getColumnIndexOrThrow("fromIcon")));
                        group.setFromUser(c.getString(c.getColumnIndexOrThrow("fromUser")));
                        group.setFromNick(c.getString(c.getColumnIndexOrThrow("fromNick")));
                        group.setFromType(c.getString(c.getColumnIndexOrThrow("fromType")));
                        group.setNewCount(c.getInt(c.getColumnIndexOrThrow("newCount")));
                        group.setId(c.getLong(c.getColumnIndexOrThrow("ID")));
                        group.setLastMsg(getLastMessage(group.getId()));
                        list.add(group);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Collects a group's image messages oldest first, keeping only the row id and the stored
     * images text; returns null when there are none.
     */
    public final List<MediaCenterModel.MediaInfo> queryImages(long groupId) {
        List<MediaCenterModel.MediaInfo> list = null;
        Cursor c = null;
        String sql = "SELECT * FROM msg WHERE uGroupId=" + groupId + " AND type='I' ORDER BY createTime";
        try {
            c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToPosition(i);
                        MediaCenterModel.MediaInfo img = new MediaCenterModel.MediaInfo();
                        img.setId(c.getLong(c.getColumnIndexOrThrow("ID")));
                        img.setValue(c.getString(c.getColumnIndexOrThrow("images")));
                        list.add(img);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    public void sendImages(long groupId) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_IMAGES);
            msg.obj = JSON.toJSONString(queryImages(groupId));
            handler.sendMessage(msg);
        }
    }

    /**
     * Each suffix gets its own file under the app's files directory; the one-argument constructor
     * uses systemMsg. Tables are created only if absent, so column changes here do not reach
     * existing files. SQLite reads VARCHAR(n) and INT(n) as type affinities, not as length limits.
     */
    public final void openDatabase(Context context, String suffix) {
        String databaseFilename = context.getFilesDir() + "/BoboMsgDB" + suffix + ".db";
        db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        String sqlUgroup = "CREATE TABLE IF NOT EXISTS uGroup (ID INTEGER PRIMARY KEY AUTOINCREMENT, fromUser VARCHAR(32),fromNick VARCHAR(32),fromIcon VARCHAR(32),fromType VARCHAR(32),newCount INT(3),newTime VARCHAR(32))";
        db.execSQL(sqlUgroup);
        String sql = "CREATE TABLE IF NOT EXISTS msg (ID INTEGER PRIMARY KEY AUTOINCREMENT,uGroupId INTEGER, " +
                "title VARCHAR(32),text VARCHAR(256),type VARCHAR(1),createTime VARCHAR(32),status int(1),images VARCHAR(256),voice VARCHAR(256),showTime int(1),mine int(1),downloaded int(1))";
        db.execSQL(sql);
    }

    public void markDownloaded(long id) {
        String sql = "UPDATE msg SET downloaded=1  WHERE ID= " + id;
        db.execSQL(sql);
    }

    public void markRead(long id) {
        String sql = "UPDATE msg SET status=1  WHERE ID= " + id;
        db.execSQL(sql);
    }

    public void markGroupRead(long groupId) {
        // Only unread (status 0) non-voice rows change. Voice rows, and rows with other statuses
        // such as the -1 given to new local messages, keep their value.
        String sql = "UPDATE msg SET status = 1  WHERE uGroupId= " + groupId + " AND status=0 AND type <> 'V'";
        db.execSQL(sql);
    }

    /**
     * Nothing is sent unless an account is signed in and a handler is bound. fromType is always A,
     * and id carries the local row id. The server response is delivered to the handler under the
     * MSG_SEND code.
     */
    public final void sendToServer(MsgModel message) {
        if (AccountManager.localAccount != null && this.handler != null) {
            Map<String, String> params = new HashMap<>();
            params.put("token", AccountManager.localAccount.getToken());
            params.put("id", message.getId() + "");
            params.put("fromType", "A");
            params.put("text", message.getText());
            params.put("images", message.getImages());
            params.put("toUser", message.getToUser());
            params.put("toType", message.getToType());
            params.put("title", message.getTitle());
            params.put("type", message.getType());
            params.put("voice", message.getVoice());
            ApiClient api = new ApiClient();
            api.putWithParams(ApiUrls.sendMessageUrl(), params, handler, HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.MSG_SEND));
        }
    }

    /**
     * Each send method builds a message with mine 1 and status -1, stores it, and uploads it only
     * when the insert returned a positive row id.
     */
    public void sendImageMessage(long toGroupId, String imagePath, int showTime) {
        MsgBaseModel img = new MsgBaseModel();
        img.setType("I");
        img.setImages(imagePath);
        img.setTitle("UM");
        img.setStatus(-1);
        img.setMine(1);
        img.setCreateTime(DateTextUtils.formatDateTime(new Date()));
        img.setShowTime(showTime);
        long msgId = insertMessage(img, toGroupId);
        if (msgId > 0) {
            uploadMessage(img, toGroupId, msgId);
        }
    }

    public void sendTextMessage(long toGroupId, String content, int showTime) {
        MsgBaseModel msg = new MsgBaseModel();
        msg.setType("T");
        msg.setTitle("UM");
        msg.setText(content);
        msg.setStatus(-1);
        msg.setMine(1);
        msg.setCreateTime(DateTextUtils.formatDateTime(new Date()));
        msg.setShowTime(showTime);
        long msgId = insertMessage(msg, toGroupId);
        if (msgId > 0) {
            uploadMessage(msg, toGroupId, msgId);
        }
    }

    /**
     * The recorder is stored as JSON in the voice column. Since mine is 1, insertMessage starts no
     * download for it.
     */
    public void sendVoiceMessage(long toGroupId, Recorder recorder, int showTime) {
        MsgBaseModel msg = new MsgBaseModel();
        msg.setType("V");
        msg.setTitle("UM");
        msg.setStatus(-1);
        msg.setMine(1);
        msg.setVoice(recorder == null ? null : JSON.toJSONString(recorder));
        msg.setCreateTime(DateTextUtils.formatDateTime(new Date()));
        msg.setShowTime(showTime);
        long msgId = insertMessage(msg, toGroupId);
        if (msgId > 0) {
            uploadMessage(msg, toGroupId, msgId);
        }
    }

    /**
     * The recipient comes from the group row: its fromUser and fromType become toUser and toType.
     * Blank images or voice values are sent as empty strings, and a null text is sent as the text
     * null. If groupId matches no row, nothing is sent and newTime is left as it is.
     */
    public final void uploadMessage(MsgBaseModel model, long groupId, long msgId) {
        MsgUQueryModel group = getGroupById(groupId);
        if (group != null) {
            MsgModel msg = new MsgModel();
            msg.setId(msgId);
            msg.setToUser(group.getFromUser());
            msg.setToType(group.getFromType());
            msg.setImages(DateTextUtils.isBlank(model.getImages()) ? "" : model.getImages());
            msg.setText(model.getText() + "");
            msg.setVoice(DateTextUtils.isBlank(model.getVoice()) ? "" : model.getVoice());
            msg.setType(model.getType());
            msg.setTitle(model.getTitle());
            sendToServer(msg);
            updateGroupNewTime(groupId);
        }
    }

    /**
     * Detaches from the current chat and handler: until bind or sendGroupList runs again, posting
     * methods do nothing and no incoming group equals currentUser unless its fromUser is empty.
     */
    public void reset() {
        this.currentUser = "";
        this.handler = null;
    }

    /**
     * Opens or creates the database file for the systemMsg suffix.
     */
    public MessageDb(Context context) {
        this.context = context;
        openDatabase(context, "systemMsg");
    }

    public MessageDb(Context context, String suffix) {
        this.context = context;
        openDatabase(context, suffix);
    }
}
