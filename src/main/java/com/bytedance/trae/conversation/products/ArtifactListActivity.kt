/*
 * Lists every artifact of one chat session and opens a tapped one. onCreate sets up the list,
 * installs the input-context data layer and loads in the activity's scope; load walks the
 * session's pages until there is no next token or a page fails, then shows everything it gathered
 * at once. open rebuilds the request from the intent extras and picks a preview by file extension
 * and environment.
 */
package com.bytedance.trae.conversation.products

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.common.widget.TraeTitleBar
import com.bytedance.trae.conversation.R
import com.bytedance.trae.kmp.artifacts.html.HtmlArtifactPreviewActivity
import com.bytedance.trae.kmp.artifacts.html.RawHtmlPathPreviewActivity
import com.bytedance.trae.kmp.artifacts.html.rawHtmlPathOpenRequest
import com.bytedance.trae.kmp.inputcontext.data.AndroidInputContextData
import com.bytedance.trae.kmp.inputcontext.data.ArtifactItem
import com.bytedance.trae.kmp.inputcontext.data.ArtifactsResult
import com.bytedance.trae.kmp.inputcontext.data.InputContextData
import kotlinx.coroutines.launch

/**
 * The artifacts of a conversation, opened from the conversation's menu with the session, turn,
 * environment, conversation, device, mode and the turn's time: the session's artifact library,
 * page by page; a tap opens one in [ArtifactPreviewActivity], an HTML file in the HTML previews
 * (a local conversation's through the local hub, a remote one's as its bundle).
 */
class ArtifactListActivity : AppCompatActivity() {
    /**
     * Created with the activity; its rows call back into open.
     */
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_artifact_list)
        findViewById<TraeTitleBar>(R.id.title_bar).apply {
            setLeftAction(TraeTitleBar.Action.BACK)
            setTitle(com.bytedance.trae.multilanguage.R.string.trae_conversation_menu_artifact)
            setOnLeftActionClickListener { finish() }
        }
        findViewById<RecyclerView>(R.id.rv_artifacts).apply {
            layoutManager = LinearLayoutManager(this@ArtifactListActivity)
            adapter = this@ArtifactListActivity.adapter
        }
        // Runs before load, which creates the artifacts client from InputContextData.
        AndroidInputContextData.ensureInstalled()
        // The session id is the cli conversation id extra; a missing extra loads with an empty id.
        lifecycleScope.launch { load(intent.getStringExtra(EXTRA_CLI_CONVERSATION_ID).orEmpty()) }
    }

    private suspend fun load(sessionId: String) {
        val client = InputContextData.createArtifactsClient()
        val items = mutableListOf<ArtifactItem>()
        var token: String? = null
        do {
            // A page that is not a Success ends paging and keeps the items gathered so far; when
            // the first page fails, the empty state shows.
            val page = (client.getSessionArtifacts(sessionId, pageToken = token) as? ArtifactsResult.Success)?.page ?: break
            items += page.items
            // An empty next token counts as the last page, just like a null one.
            token = page.nextPageToken?.takeIf { it.isNotEmpty() }
        } while (token != null)
        // The spinner stays until every page is in, and the list is shown in a single submit.
        findViewById<View>(R.id.progress_bar).visibility = View.GONE
        adapter.submit(items)
        findViewById<TextView>(R.id.tv_empty).apply {
            setText(R.string.trae_artifact_list_empty)
            visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun open(item: ArtifactItem) {
        // Falls back to the display name when the artifact has no relative path.
        val path = item.relativePath ?: item.displayName
        val chatSessionId = intent.getStringExtra(EXTRA_CLI_CONVERSATION_ID).orEmpty()
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty()
        val environment = intent.getStringExtra(EXTRA_ENVIRONMENT).orEmpty()
        val messageId = intent.getStringExtra(EXTRA_TURN_ID).orEmpty()
        // The artifact's own modified time wins; otherwise the turn's created_at extra, and 0 when
        // that is missing too.
        val createdTime = item.modifiedAtMillis ?: intent.getLongExtra(EXTRA_CREATED_AT, 0L)
        when {
            // The extension is checked first: "site/Index.HTM" gives "htm" and goes to an HTML
            // preview; "Makefile" has no dot, so the whole lowercased name is compared and it
            // opens in ArtifactPreviewActivity.
            path.substringAfterLast('.').lowercase() !in HTML_EXTENSIONS -> ArtifactPreviewActivity.start(
                this,
                path = path,
                chatSessionId = chatSessionId,
                conversationId = conversationId,
                environment = environment,
                messageId = messageId,
                mode = intent.getStringExtra(EXTRA_CHAT_MODE).orEmpty(),
                createdTime = createdTime,
            )
            // HTML from the "local" or "local_ide" environment is read by raw path; any other
            // environment, an empty one included, opens the HTML bundle preview.
            environment in LOCAL_ENVIRONMENTS -> RawHtmlPathPreviewActivity.start(
                this,
                rawHtmlPathOpenRequest(path, conversationId, chatSessionId, environment, messageId = messageId, shareEnabled = true),
            )
            else -> HtmlArtifactPreviewActivity.start(
                this,
                HtmlArtifactPreviewActivity.conversationArtifactRequest(environment, path, messageId, conversationId, chatSessionId, createdTime, shareEnabled = true),
            )
        }
    }

    /**
     * Inner so its rows can call the activity's open.
     */
    private inner class Adapter : RecyclerView.Adapter<Adapter.Holder>() {
        private var items: List<ArtifactItem> = emptyList()

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.tv_artifact_name)
            val path: TextView = view.findViewById(R.id.tv_artifact_path)
        }

        /**
         * Replaces all rows at once; load calls it a single time.
         */
        fun submit(list: List<ArtifactItem>) {
            items = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.trae_item_artifact, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.name.text = item.displayName
            // A null relative path shows as an empty line.
            holder.path.text = item.relativePath.orEmpty()
            holder.itemView.setOnClickListener { open(item) }
        }
    }

    companion object {
        private const val EXTRA_CLI_CONVERSATION_ID = "cli_conversation_id"
        private const val EXTRA_TURN_ID = "turn_id"
        private const val EXTRA_ENVIRONMENT = "environment"
        private const val EXTRA_CONVERSATION_ID = "conversation_id"
        private const val EXTRA_CHAT_MODE = "chat_mode"
        private const val EXTRA_CREATED_AT = "created_at"
        /**
         * Compared against the lowercased text after the last dot.
         */
        private val HTML_EXTENSIONS = setOf("html", "htm")
        private val LOCAL_ENVIRONMENTS = setOf("local", "local_ide")

        /**
         * Puts each argument into the intent under its extra key; onCreate and open read back the
         * ones they use.
         */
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
                    .putExtra(EXTRA_CLI_CONVERSATION_ID, cliConversationId)
                    .putExtra(EXTRA_TURN_ID, turnId)
                    .putExtra(EXTRA_ENVIRONMENT, environment)
                    .putExtra(EXTRA_CONVERSATION_ID, conversationId)
                    .putExtra("cli_id", cliId)
                    .putExtra(EXTRA_CHAT_MODE, chatMode)
                    .putExtra(EXTRA_CREATED_AT, createdAt),
            )
        }
    }
}
