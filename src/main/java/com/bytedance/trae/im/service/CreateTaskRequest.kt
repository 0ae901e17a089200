/*
 * Gson request bodies for creating a task. A CreateTaskRequest names the conversation, the device
 * and its CliType, the mode, the workspace and an optional repository Source. It also carries an
 * InitialMessage, which holds the query and chooses the model through a ModelSelectionStrategy or
 * a CustomModel. Each SerializedName gives the snake_case key sent to the server. Source's
 * repoUrl, branch and provider are non-null, so a repository source cannot be built without them.
 */
package com.bytedance.trae.im.service

import com.google.gson.annotations.SerializedName

/** Creates a task: a new conversation (no id) or a message appended to one, on a device, with its first message. */
data class CreateTaskRequest(
    @SerializedName("conversation_id") val id: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("device_type") val deviceType: CliType? = null,
    @SerializedName("mode") val mode: String? = null,
    @SerializedName("work_space_dir") val workSpaceDir: String? = null,
    @SerializedName("source") val source: Source? = null,
    @SerializedName("client_type") val clientType: String? = null,
    @SerializedName("work_space_folders") val workSpaceFolders: List<String>? = null,
    @SerializedName("initial_message") val initialMessage: InitialMessage? = null,
    @SerializedName("project_id") val projectId: String? = null,
)

/** The repository a cloud code task checks out. */
data class Source(
    @SerializedName("repo_url") val repoUrl: String,
    @SerializedName("repo_name") val repoName: String? = null,
    @SerializedName("branch") val branch: String,
    @SerializedName("provider") val provider: String,
)

/** How the model of a task is chosen. */
enum class ModelSelectionStrategy {
    /**
     * Through SerializedName, Gson writes the lowercase strings "auto", "manual" and "max" instead
     * of the Kotlin constant names.
     */
    @SerializedName("auto") AUTO,
    @SerializedName("manual") MANUAL,
    @SerializedName("max") MAX,
}

/** A task's first message: the query (a JSON list of parts) and how the agent and model run it. */
data class InitialMessage(
    @SerializedName("attachments") val attachments: List<String> = emptyList(),
    @SerializedName("model") val model: String? = null,
    @SerializedName("intelligent_agent") val intelligentAgent: String? = null,
    @SerializedName("query") val query: String? = null,
    @SerializedName("common_parameters") val commonParameters: String? = null,
    @SerializedName("use_fast_request") val useFastRequest: Boolean = false,
    @SerializedName("model_selection_strategy") val modelSelectionStrategy: ModelSelectionStrategy? = null,
    @SerializedName("custom_model") val customModel: CustomModel? = null,
) {
    /**
     * A model named directly: name is required, and reasoningEffort may be left null.
     */
    data class CustomModel(
        @SerializedName("name") val name: String,
        @SerializedName("reasoning_effort") val reasoningEffort: String? = null,
    )
}
