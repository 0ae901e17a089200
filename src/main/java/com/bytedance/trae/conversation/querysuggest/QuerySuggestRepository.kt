/*
 * Stores and reads query suggestions for a conversation in the query_suggest table through the
 * supplied DatabaseOpenHelper, running every database call on Dispatchers.IO. save turns a
 * SuggestResult into one JSON string kept in the suggestions column beside conversation_id and
 * message_id, and getCached parses that string back into a CachedSuggestion. Rows can be deleted
 * by conversation alone or by conversation plus message. The two private JSON helpers alone define
 * the stored format, so a change to one must be matched in the other.
 */
package com.bytedance.trae.conversation.querysuggest

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.bytedance.trae.im.database.DatabaseOpenHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository 层，封装 query_suggest 表的增删查操作
 */
class QuerySuggestRepository(private val dbHelper: DatabaseOpenHelper) {

    /**
     * Pairs the parsed result with the conversation and message ids read from the same row.
     */
    data class CachedSuggestion(
        val conversationId: String,
        val messageId: String,
        val result: QuerySuggestSseClient.SuggestResult
    )

    /**
     * Returns null when no row matches; if several rows match, only the first one the cursor
     * yields is used.
     */
    suspend fun getCached(conversationId: String): CachedSuggestion? = withContext(Dispatchers.IO) {
        val db = dbHelper.readableDatabase
        val cursor = db.query(
            "query_suggest",
            arrayOf("conversation_id", "message_id", "suggestions"),
            "conversation_id = ?",
            arrayOf(conversationId),
            null, null, null
        )
        cursor.use {
            if (it.moveToFirst()) {
                val messageId = it.getString(it.getColumnIndexOrThrow("message_id"))
                val suggestionsJson = it.getString(it.getColumnIndexOrThrow("suggestions"))
                val result = deserializeResult(suggestionsJson)
                CachedSuggestion(conversationId, messageId, result)
            } else {
                null
            }
        }
    }

    suspend fun save(
        conversationId: String,
        messageId: String,
        result: QuerySuggestSseClient.SuggestResult
    ): Long = withContext(Dispatchers.IO) {
        val db = dbHelper.writableDatabase
        val values = ContentValues().apply {
            put("conversation_id", conversationId)
            put("message_id", messageId)
            put("suggestions", serializeResult(result))
        }
        // Returns the new row id, or -1 on failure; CONFLICT_REPLACE removes a row that clashes
        // with a unique constraint before inserting, so save acts as an upsert only if the table
        // declares such a constraint.
        db.insertWithOnConflict(
            "query_suggest", null, values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    suspend fun delete(conversationId: String): Int = withContext(Dispatchers.IO) {
        val db = dbHelper.writableDatabase
        db.delete("query_suggest", "conversation_id = ?", arrayOf(conversationId))
    }

    /**
     * Deletes the row only while it still belongs to the given message; the count is 0 when the
     * stored message id differs.
     */
    suspend fun deleteByMessageId(conversationId: String, messageId: String): Int =
        withContext(Dispatchers.IO) {
            val db = dbHelper.writableDatabase
            db.delete(
                "query_suggest",
                "conversation_id = ? AND message_id = ?",
                arrayOf(conversationId, messageId)
            )
        }

    private fun serializeResult(result: QuerySuggestSseClient.SuggestResult): String {
        val root = JSONObject()
        root.put("logId", result.logId)
        val itemsArr = JSONArray()
        for (item in result.items) {
            val obj = JSONObject()
            obj.put("id", item.id)
            obj.put("text", item.text)
            val refsArr = JSONArray()
            for (ref in item.references) {
                val refObj = JSONObject()
                refObj.put("type", ref.type)
                refObj.put("absPath", ref.absPath)
                // A null content is left out of the JSON entirely rather than written as a JSON
                // null.
                if (ref.content != null) refObj.put("content", ref.content)
                refsArr.put(refObj)
            }
            obj.put("references", refsArr)
            itemsArr.put(obj)
        }
        root.put("items", itemsArr)
        return root.toString()
    }

    private fun deserializeResult(json: String): QuerySuggestSseClient.SuggestResult {
        return try {
            val root = JSONObject(json)
            val logId = root.optString("logId", "")
            // A missing or non-array items field gives an empty list but keeps the logId.
            val itemsArr = root.optJSONArray("items") ?: return QuerySuggestSseClient.SuggestResult(emptyList(), logId)
            val items = mutableListOf<QuerySuggestSseClient.SuggestItem>()
            for (i in 0 until itemsArr.length()) {
                // Non-object entries are skipped, so the result can hold fewer items than the
                // array.
                val obj = itemsArr.optJSONObject(i) ?: continue
                val refs = mutableListOf<QuerySuggestSseClient.SuggestReference>()
                val refsArr = obj.optJSONArray("references")
                if (refsArr != null) {
                    for (j in 0 until refsArr.length()) {
                        val refObj = refsArr.optJSONObject(j) ?: continue
                        // Round trip: a null content is omitted on save, read back as "" by
                        // optString, then turned into null by takeIf; an empty-string content
                        // likewise comes back as null.
                        refs.add(
                            QuerySuggestSseClient.SuggestReference(
                                type = refObj.optString("type", ""),
                                absPath = refObj.optString("absPath", ""),
                                content = refObj.optString("content", "").takeIf { it.isNotEmpty() }
                            )
                        )
                    }
                }
                items.add(
                    QuerySuggestSseClient.SuggestItem(
                        id = obj.optString("id", ""),
                        text = obj.optString("text", ""),
                        references = refs
                    )
                )
            }
            QuerySuggestSseClient.SuggestResult(items, logId)
        } catch (e: Exception) {
            // Any parse failure, such as invalid JSON, drops the logId too and returns an empty
            // result.
            QuerySuggestSseClient.SuggestResult(emptyList(), "")
        }
    }
}
