/*
 * Stores call records in a database that one helper, opened lazily at version 1, owns. saveMsgToDB
 * appends a call_msg row for each event, stamped with the time it is saved. updataSession then
 * rebuilds the session table from call_msg, so the session table reflects new records only after
 * updataSession runs. getTalkers reads the session table for one feed.
 */
package com.syvero.toon.message.chat.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvero.toon.common.utils.AppContextUtils;
import com.toon.tnim.util.ChatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Call records as chat messages (table call_msg) and the chat sessions' last message (table
 * session), in the app's database "chat_video.db".
 */
public class ChatVideoMsgDBHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call. The synchronized getter makes sure only one instance
     * exists.
     */
    private static ChatVideoMsgDBHelper instance;

    public static synchronized ChatVideoMsgDBHelper getInstance() {
        if (instance == null) {
            instance = new ChatVideoMsgDBHelper();
        }
        return instance;
    }

    private ChatVideoMsgDBHelper() {
        // onUpgrade is empty, so raising this version would run it and leave the tables unchanged.
        super(AppContextUtils.getAppContext(), "chat_video.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id rising and never reuses a value, so the largest _id of a session
        // is its latest record, which updataSession relies on.
        db.execSQL("CREATE TABLE call_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT, type INTEGER,"
                + " my_feed_id TEXT, talker TEXT, orientation INTEGER, video INTEGER, status INTEGER, text TEXT,"
                + " red_dot INTEGER, is_read INTEGER, time INTEGER)");
        // session_id is the key on which updataSession's replace resolves conflicts.
        db.execSQL("CREATE TABLE session (session_id TEXT PRIMARY KEY, my_feed_id TEXT, talker TEXT, last_msg TEXT,"
                + " time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMsgToDB(ChatStatusEvent event, boolean isRead) {
        ContentValues values = new ContentValues();
        values.put("session_id", event.getSessionID());
        values.put("type", event.getType());
        values.put("my_feed_id", event.getMyFeedId());
        values.put("talker", event.getTaker());
        values.put("orientation", event.getOrientation());
        // SQLite has no boolean type, so flags are stored as 1 or 0.
        values.put("video", event.isVideoCall() ? 1 : 0);
        values.put("status", event.getChatStatus());
        values.put("text", event.getChatStatusTxt());
        values.put("red_dot", event.isHasRedDot() ? 1 : 0);
        values.put("is_read", isRead ? 1 : 0);
        // The time recorded is when the row is saved, since the event carries no time of its own.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("call_msg", null, values);
    }

    /** a group call's record, in the session of the group's chat (the event's taker) */
    public void saveGroupMsgToDB(ChatStatusEvent event, boolean isRead) {
        // Changes the event itself. 53 is the same value ChatActivity uses as its group chat type.
        event.setSessionID(ChatUtil.getSession(53, event.getMyFeedId(), event.getTaker()));
        saveMsgToDB(event, isRead);
    }

    /** Makes each session's last message the newest call record saved for it. */
    public void updataSession() {
        SQLiteDatabase db = getWritableDatabase();
        // The subquery picks the highest _id of each session. For example, with rows 4 and 9 in
        // session S, row 9's text and time become S's last message.
        Cursor c = db.rawQuery("SELECT session_id, my_feed_id, talker, text, time FROM call_msg WHERE _id IN"
                + " (SELECT MAX(_id) FROM call_msg GROUP BY session_id)", null);
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("session_id", c.getString(0));
                values.put("my_feed_id", c.getString(1));
                values.put("talker", c.getString(2));
                values.put("last_msg", c.getString(3));
                values.put("time", c.getLong(4));
                // Replace deletes the existing row with the same session_id and inserts the new
                // one, so repeated calls keep one row per session.
                db.insertWithOnConflict("session", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            c.close();
        }
    }

    /** the feeds the given feed has chats with, the latest first */
    public List<String> getTalkers(String myFeedId) {
        List<String> talkers = new ArrayList<>();
        // time is that of the session's latest record as copied by updataSession, so the most
        // recent chat comes first.
        Cursor c = getReadableDatabase().rawQuery("SELECT talker FROM session WHERE my_feed_id = ? ORDER BY time DESC",
                new String[]{myFeedId});
        try {
            while (c.moveToNext()) {
                talkers.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return talkers;
    }
}
