/*
 * Converts selections between InputContextSelection, the Gson-serialised NativeSelectionToken and
 * the codec's ProjectFileSelection. Project Files selections use only the codec form, and every
 * other source uses only the native token. Each conversion rejects a selection from the wrong side
 * by throwing.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.kmp.inputcontext.data.ProjectFileSelection
import com.bytedance.trae.kmp.inputcontext.data.ProjectFileSelectionKind
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * decodeReference checks for this prefix before it offers a value to the codec.
 */
internal const val NATIVE_TOKEN_PREFIX = "android-input-context:v1:"

internal fun InputContextSelection.toNativeToken() = NativeSelectionToken(
    kind = kind.name,
    source = source.name,
    id = id,
    title = title,
    path = path,
    relatePath = relatePath,
    url = url,
    command = command,
    contextId = contextId,
    contentType = contentType,
    mimeType = mimeType,
    thumbnail = thumbnail,
    tagThemeColor = tagThemeColor,
    origin = origin,
    subtitle = subtitle
)

/**
 * Throws on a version other than 1, a Project Files source or an unknown enum name;
 * decodeReference catches these and reports the token as malformed.
 */
internal fun NativeSelectionToken.toSelection(): InputContextSelection {
    require(version == 1)
    val selectionSource = ContextSource.valueOf(source)
    require(selectionSource != ContextSource.PROJECT_FILES)
    return InputContextSelection(
        kind = InputContextSelectionKind.valueOf(kind),
        source = selectionSource,
        id = id,
        title = title,
        path = path,
        relatePath = relatePath,
        url = url,
        command = command,
        contextId = contextId,
        contentType = contentType,
        mimeType = mimeType,
        thumbnail = thumbnail,
        tagThemeColor = tagThemeColor,
        origin = origin,
        subtitle = subtitle
    )
}

/**
 * Throws unless the source is Project Files, the kind is FILE or FOLDER, and both path and
 * relatePath are set.
 */
fun InputContextSelection.toProjectFileSelection(): ProjectFileSelection {
    require(source == ContextSource.PROJECT_FILES)
    val selectionKind = when (kind) {
        InputContextSelectionKind.FILE -> ProjectFileSelectionKind.FILE
        InputContextSelectionKind.FOLDER -> ProjectFileSelectionKind.FOLDER
        else -> error("Only Project Files selections may enter the KMP codec")
    }
    return ProjectFileSelection(
        selectionKind,
        id,
        title,
        requireNotNull(path),
        requireNotNull(relatePath)
    )
}

/**
 * Any kind other than FILE becomes FOLDER. Fields that the codec form lacks, such as url, keep
 * their defaults.
 */
internal fun ProjectFileSelection.toAndroid() = InputContextSelection(
    kind = if (kind == ProjectFileSelectionKind.FILE) {
        InputContextSelectionKind.FILE
    } else {
        InputContextSelectionKind.FOLDER
    },
    source = ContextSource.PROJECT_FILES,
    id = id,
    title = title,
    path = path,
    relatePath = relativePath
)

/**
 * One shared instance serves both snapshot encoding and decoding.
 */
internal val GSON = Gson()

/**
 * Returns null for a missing member or an explicit JSON null.
 */
internal fun JsonObject.stringOrNull(name: String) =
    get(name)?.takeUnless { it.isJsonNull }?.asString
