/*
 * The companion's factories fix each kind's type string and data keys, so callers never assemble
 * the map by hand. Some kinds share a type string and are told apart only by a field inside data.
 */
package com.bytedance.trae.conversation.model

/**
 * One item of a sent query in its wire form, {"type": …, "data": {…}}, serialised with Gson
 * (null values are left out). The history, the share image and the automation form read the
 * same forms back.
 */
data class QueryItem(
    val type: String,
    val data: Map<String, String?>,
) {
    companion object {
        /** An artifact of the conversation's library. */
        fun mentionArtifact(id: String, path: String, title: String) =
            QueryItem("mention_artifact", mapOf("id" to id, "path" to path, "title" to title))

        /**
         * Skills and plugins both use the type slash_command. Only command_type tells them apart:
         * skill here, plugin below.
         */
        fun skill(id: String, command: String) =
            QueryItem("slash_command", mapOf("id" to id, "command" to command, "command_type" to "skill"))

        /**
         * iconUrl and tagThemeColor may be null. title is sent under display_name, not title.
         */
        fun plugin(id: String, command: String, title: String, iconUrl: String?, tagThemeColor: String?) =
            QueryItem(
                "slash_command",
                mapOf(
                    "id" to id,
                    "command" to command,
                    "display_name" to title,
                    "icon_url" to iconUrl,
                    "tag_theme_color" to tagThemeColor,
                    "command_type" to "plugin",
                ),
            )

        /**
         * A document carries only its url and title and no id.
         */
        fun feishuDoc(url: String, title: String) = QueryItem("feishu_doc", mapOf("url" to url, "title" to title))

        /**
         * A person and a group both become an external_reference with provider lark. resource_type
         * is user for a person and chat for a group, and the id goes under resource_id.
         */
        fun feishuPerson(id: String, name: String, avatarUrl: String?) = larkContact("user", id, name, avatarUrl)

        fun feishuGroup(id: String, name: String, avatarUrl: String?) = larkContact("chat", id, name, avatarUrl)

        private fun larkContact(resourceType: String, id: String, name: String, avatarUrl: String?) =
            QueryItem(
                "external_reference",
                mapOf(
                    "provider" to "lark",
                    "resource_type" to resourceType,
                    "resource_id" to id,
                    "display_name" to name,
                    "avatar_url" to avatarUrl,
                ),
            )
    }
}
