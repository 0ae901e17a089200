/*
 * Holds a SQLite database with two tables, messages keyed by message id and query_suggest keyed by
 * conversation id, both created when the file is first opened. saveMessage writes through
 * writableDatabase, which opens or creates the file on first use.
 */
package com.bytedance.trae.im.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The message hub's local database: the messages the user sent and the cached query suggestions. */
class DatabaseOpenHelper(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE messages (message_id TEXT PRIMARY KEY, conversation_id TEXT NOT NULL, role TEXT, content TEXT, created_at INTEGER)")
        db.execSQL("CREATE TABLE query_suggest (conversation_id TEXT PRIMARY KEY, message_id TEXT NOT NULL, suggestions TEXT)")
    }

    /**
     * Upgrading does nothing, so the tables keep the schema they were created with.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Keeps a message of a conversation, replacing an earlier copy of it. */
    fun saveMessage(conversationId: String, messageId: String, role: String, content: String?, createdAt: Long) {
        // CONFLICT_REPLACE on the message_id key: saving id m1 twice leaves one row holding the
        // second call's values.
        writableDatabase.insertWithOnConflict("messages", null, ContentValues().apply {
            put("message_id", messageId)
            put("conversation_id", conversationId)
            put("role", role)
            put("content", content)
            put("created_at", createdAt)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private companion object {
        const val NAME = "im.db"
        const val VERSION = 1
    }
}
