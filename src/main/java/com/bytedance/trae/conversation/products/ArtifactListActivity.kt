package com.bytedance.trae.conversation.products

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.trae.common.widget.TraeTitleBar

/**
 * The artifacts of a conversation's turn, opened from the conversation's menu with the session,
 * turn, environment, conversation, device, mode and the turn's time. The tree has no endpoint that
 * lists a turn's artifacts, so the screen shows its title and goes back.
 */
class ArtifactListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TraeTitleBar(this).apply {
            setLeftAction(TraeTitleBar.Action.BACK)
            setTitle(com.bytedance.trae.multilanguage.R.string.trae_conversation_menu_artifact)
            setOnLeftActionClickListener { finish() }
        })
    }

    companion object {
        fun start(
            context: Context,
            cliConversationId: String,
            turnId: String,
            environment: String,
            conversationId: String,
            cliId: String,
            chatMode: String,
            createdAt: Long,
        ) {
            context.startActivity(
                Intent(context, ArtifactListActivity::class.java)
                    .putExtra("cli_conversation_id", cliConversationId)
                    .putExtra("turn_id", turnId)
                    .putExtra("environment", environment)
                    .putExtra("conversation_id", conversationId)
                    .putExtra("cli_id", cliId)
                    .putExtra("chat_mode", chatMode)
                    .putExtra("created_at", createdAt),
            )
        }
    }
}
