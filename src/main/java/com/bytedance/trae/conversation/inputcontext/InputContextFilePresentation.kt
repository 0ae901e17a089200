/*
 * Maps a file's name or path, optional MIME type and directory flag to one VisualType, then to a
 * large or mini drawable. resolve makes the decision in a fixed order: a directory wins outright,
 * then a recognized non-text MIME type, then exact file names, then the lowercased extension, and
 * finally the MIME result or GENERAL. largeIconRes and miniIconRes only translate that VisualType
 * into a drawable. Adding a type means extending the enum, resolve and both icon tables; the
 * exhaustive when blocks will not compile until each table covers the new value. The extension and
 * MIME sets are read-only lookups shared by these paths.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.conversation.R
import java.util.Locale

object InputContextFilePresentation {
    /**
     * Icon categories. PNG and JPG sit beside IMAGE so the large icons can tell them apart, while
     * the mini icons fold all three into one.
     */
    enum class VisualType {
        FOLDER,
        CODE,
        HTML,
        JAVASCRIPT,
        PYTHON,
        TYPESCRIPT,
        TERMINAL,
        IMAGE,
        PNG,
        JPG,
        ZIP,
        JSON,
        MARKDOWN,
        PDF,
        TEXT,
        AUDIO,
        WORD,
        PPT,
        EXCEL,
        VIDEO,
        GENERAL,
    }

    /**
     * Extension sets hold lowercase names without the dot, matching how resolve normalizes the
     * name before lookup. Some extensions appear in more than one set, such as bash in TERMINAL
     * and CODE or html in HTML and CODE; the order of the when in resolve decides which set wins.
     */
    private val WORD_EXTENSIONS = setOf("doc", "docx", "pages")
    private val EXCEL_EXTENSIONS = setOf("csv", "tsv", "xls", "xlsx", "numbers")
    private val PPT_EXTENSIONS = setOf("ppt", "pptx", "key")
    private val JPG_EXTENSIONS = setOf("jpg", "jpeg", "jpe")
    private val IMAGE_EXTENSIONS = setOf("avif", "bmp", "gif", "heic", "heif", "ico", "svg", "tif", "tiff", "webp")
    private val VIDEO_EXTENSIONS = setOf("3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4", "webm", "wmv")
    private val AUDIO_EXTENSIONS = setOf("aac", "flac", "m4a", "mp3", "ogg", "opus", "wav", "wma")
    private val ZIP_EXTENSIONS = setOf("7z", "bz2", "gz", "rar", "tar", "tgz", "xz", "zip")
    private val JSON_EXTENSIONS = setOf("json", "json5", "jsonc")
    private val MARKDOWN_EXTENSIONS = setOf("markdown", "md", "mdx")
    private val TEXT_EXTENSIONS = setOf("log", "text", "txt")
    private val HTML_EXTENSIONS = setOf("htm", "html", "xhtml")
    private val JAVASCRIPT_EXTENSIONS = setOf("cjs", "js", "jsx", "mjs")
    private val PYTHON_EXTENSIONS = setOf("py", "pyw")
    private val TYPESCRIPT_EXTENSIONS = setOf("cts", "mts", "ts", "tsx")
    private val TERMINAL_EXTENSIONS = setOf("bash", "bat", "fish", "ps1", "psm1", "sh", "zsh")
    /**
     * Whole-name matches are checked before extensions. gradlew has no extension but still gets
     * TERMINAL, and cmakelists.txt gets CODE instead of TEXT.
     */
    private val TERMINAL_FILE_NAMES = setOf("gradlew", "gradlew.bat")
    private val CODE_FILE_NAMES = setOf("dockerfile", "makefile", "cmakelists.txt")
    /**
     * Broad fallback for source-like files. It is reached only after every more specific extension
     * set, so its overlaps with HTML, JAVASCRIPT, PYTHON, TYPESCRIPT and TERMINAL never decide the
     * result.
     */
    private val CODE_EXTENSIONS = setOf(
        "asm", "bash", "bat", "c", "cc", "cfg",
        "cjs", "clj", "cljs", "cmake", "conf", "cpp", "cs", "css", "cts", "cxx", "dart", "dockerfile", "elm", "erl",
        "ex", "exs", "fish", "go", "gql", "gradle", "graphql", "groovy", "h", "hpp", "hs", "htm", "html", "hxx",
        "ini", "java", "js", "jsx", "kt", "kts", "less", "lua", "m", "makefile", "mjs", "ml", "mli", "mm", "mts",
        "nim", "php", "pl", "pm", "properties", "proto", "ps1", "psm1", "py", "pyw", "r", "rb", "rs", "s", "sass",
        "scala", "scss", "sh", "sql", "styl", "svelte", "swift", "toml", "ts", "tsx", "vue", "wasm", "wat", "xhtml",
        "xml", "xsl", "xslt", "yaml", "yml", "zig", "zsh",
    )

    /**
     * MIME sets are compared after typeFromMimeType strips parameters, trims and lowercases, so
     * entries must stay lowercase and without parameters.
     */
    private val WORD_MIME_TYPES = setOf(
        "application/msword",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    )
    private val EXCEL_MIME_TYPES = setOf(
        "application/vnd.ms-excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
    )
    private val PPT_MIME_TYPES = setOf(
        "application/vnd.ms-powerpoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
    )
    private val ZIP_MIME_TYPES = setOf(
        "application/gzip",
        "application/x-7z-compressed",
        "application/x-rar-compressed",
        "application/x-tar",
        "application/zip",
    )
    private val JPG_MIME_TYPES = setOf("image/jpeg", "image/jpg")
    private val JAVASCRIPT_MIME_TYPES = setOf(
        "application/javascript",
        "text/javascript",
    )
    private val TYPESCRIPT_MIME_TYPES = setOf(
        "application/typescript",
        "text/typescript",
    )
    private val PYTHON_MIME_TYPES = setOf(
        "application/x-python-code",
        "text/x-python",
    )

    /**
     * Example: ("docs/Main.KT", "text/plain") gives TEXT from the MIME type, which is set aside;
     * the name becomes main.kt with extension kt, and the result is CODE. With ("notes",
     * "text/plain") the extension is empty, nothing matches, and the kept TEXT is returned. With
     * no MIME type and no known extension, the result is GENERAL.
     */
    fun resolve(nameOrPath: String, mimeType: String? = null, isDirectory: Boolean = false): VisualType {
        if (isDirectory) return VisualType.FOLDER

        // A plain text MIME type is only a fallback; the extension may be more specific.
        val mimeVisualType = typeFromMimeType(mimeType)
        // Any recognized MIME type other than TEXT overrides the name, so "photo.txt" sent as
        // image/png resolves to PNG.
        if (mimeVisualType != null && mimeVisualType != VisualType.TEXT) return mimeVisualType

        // Only the last segment after '/' counts, and it is lowercased with Locale.ROOT, so
        // "src/App.TSX" becomes app.tsx whatever the device locale; backslashes are not treated as
        // separators.
        val normalizedName = nameOrPath.substringAfterLast('/').lowercase(Locale.ROOT)
        if (normalizedName in TERMINAL_FILE_NAMES) return VisualType.TERMINAL
        if (normalizedName in CODE_FILE_NAMES) return VisualType.CODE

        // Takes the text after the last dot, or an empty string when there is no dot;
        // "archive.tar.gz" yields gz, so only the final suffix is checked.
        val extension = normalizedName.substringAfterLast('.', "")
        // Order matters here: document, image and media types come first, the language-specific
        // code sets come before TERMINAL, and CODE comes last as the catch-all for source files.
        return when {
            extension == "pdf" -> VisualType.PDF
            extension in WORD_EXTENSIONS -> VisualType.WORD
            extension in EXCEL_EXTENSIONS -> VisualType.EXCEL
            extension in PPT_EXTENSIONS -> VisualType.PPT
            extension == "png" -> VisualType.PNG
            extension in JPG_EXTENSIONS -> VisualType.JPG
            extension in IMAGE_EXTENSIONS -> VisualType.IMAGE
            extension in VIDEO_EXTENSIONS -> VisualType.VIDEO
            extension in AUDIO_EXTENSIONS -> VisualType.AUDIO
            extension in ZIP_EXTENSIONS -> VisualType.ZIP
            extension in JSON_EXTENSIONS -> VisualType.JSON
            extension in MARKDOWN_EXTENSIONS -> VisualType.MARKDOWN
            extension in TEXT_EXTENSIONS -> VisualType.TEXT
            extension in HTML_EXTENSIONS -> VisualType.HTML
            extension in JAVASCRIPT_EXTENSIONS -> VisualType.JAVASCRIPT
            extension in PYTHON_EXTENSIONS -> VisualType.PYTHON
            extension in TYPESCRIPT_EXTENSIONS -> VisualType.TYPESCRIPT
            extension in TERMINAL_EXTENSIONS -> VisualType.TERMINAL
            extension in CODE_EXTENSIONS -> VisualType.CODE
            else -> mimeVisualType ?: VisualType.GENERAL
        }
    }

    /**
     * Large icons: the language and terminal types share the generic code drawable, while PNG and
     * JPG keep drawables of their own.
     */
    fun largeIconRes(nameOrPath: String, mimeType: String? = null, isDirectory: Boolean = false): Int =
        when (resolve(nameOrPath, mimeType, isDirectory)) {
            VisualType.FOLDER -> R.drawable.ic_input_context_file_folder_large
            VisualType.CODE -> R.drawable.ic_input_context_file_code_large
            VisualType.HTML -> R.drawable.ic_input_context_file_html_large
            VisualType.JAVASCRIPT, VisualType.PYTHON, VisualType.TYPESCRIPT, VisualType.TERMINAL ->
                R.drawable.ic_input_context_file_code_large
            VisualType.IMAGE -> R.drawable.ic_input_context_file_image_large
            VisualType.PNG -> R.drawable.ic_input_context_file_png_large
            VisualType.JPG -> R.drawable.ic_input_context_file_jpg_large
            VisualType.ZIP -> R.drawable.ic_input_context_file_zip_large
            VisualType.JSON -> R.drawable.ic_input_context_file_json_large
            VisualType.MARKDOWN -> R.drawable.ic_input_context_file_markdown_large
            VisualType.PDF -> R.drawable.ic_input_context_file_pdf_large
            VisualType.TEXT -> R.drawable.ic_input_context_file_text_large
            VisualType.AUDIO -> R.drawable.ic_input_context_file_audio_large
            VisualType.WORD -> R.drawable.ic_input_context_file_word_large
            VisualType.PPT -> R.drawable.ic_input_context_file_ppt_large
            VisualType.EXCEL -> R.drawable.ic_input_context_file_excel_large
            VisualType.VIDEO -> R.drawable.ic_input_context_file_video_large
            VisualType.GENERAL -> R.drawable.ic_input_context_file_general_large
        }

    /**
     * Mini icons: CODE uses the general drawable, the language and terminal types get their own,
     * and IMAGE, PNG and JPG share one image drawable.
     */
    fun miniIconRes(nameOrPath: String, mimeType: String? = null, isDirectory: Boolean = false): Int =
        when (resolve(nameOrPath, mimeType, isDirectory)) {
            VisualType.FOLDER -> R.drawable.ic_input_context_file_folder_mini
            VisualType.CODE -> R.drawable.ic_input_context_file_general_mini
            VisualType.HTML -> R.drawable.ic_input_context_file_html_mini
            VisualType.JAVASCRIPT -> R.drawable.ic_input_context_file_javascript_mini
            VisualType.PYTHON -> R.drawable.ic_input_context_file_python_mini
            VisualType.TYPESCRIPT -> R.drawable.ic_input_context_file_typescript_mini
            VisualType.TERMINAL -> R.drawable.ic_input_context_file_terminal_mini
            VisualType.IMAGE, VisualType.PNG, VisualType.JPG -> R.drawable.ic_input_context_file_image_mini
            VisualType.ZIP -> R.drawable.ic_input_context_file_zip_mini
            VisualType.JSON -> R.drawable.ic_input_context_file_json_mini
            VisualType.MARKDOWN -> R.drawable.ic_input_context_file_markdown_mini
            VisualType.PDF -> R.drawable.ic_input_context_file_pdf_mini
            VisualType.TEXT -> R.drawable.ic_input_context_file_text_mini
            VisualType.AUDIO -> R.drawable.ic_input_context_file_audio_mini
            VisualType.WORD -> R.drawable.ic_input_context_file_word_mini
            VisualType.PPT -> R.drawable.ic_input_context_file_ppt_mini
            VisualType.EXCEL -> R.drawable.ic_input_context_file_excel_mini
            VisualType.VIDEO -> R.drawable.ic_input_context_file_video_mini
            VisualType.GENERAL -> R.drawable.ic_input_context_file_general_mini
        }

    /**
     * Returns null for a null, blank or unrecognized MIME type, so resolve falls through to the
     * name. For example, "Text/HTML; charset=utf-8" normalizes to text/html and yields HTML.
     */
    private fun typeFromMimeType(mimeType: String?): VisualType? {
        val normalizedMime = mimeType
            ?.substringBefore(';')
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?.takeIf { it.isNotEmpty() }
            ?: return null

        // Exact matches come before the image/, video/, audio/ and text/ prefix checks, so
        // text/html gives HTML rather than TEXT and image/jpeg gives JPG rather than IMAGE.
        return when {
            normalizedMime == "application/pdf" -> VisualType.PDF
            normalizedMime in WORD_MIME_TYPES -> VisualType.WORD
            normalizedMime in EXCEL_MIME_TYPES -> VisualType.EXCEL
            normalizedMime in PPT_MIME_TYPES -> VisualType.PPT
            normalizedMime in ZIP_MIME_TYPES -> VisualType.ZIP
            normalizedMime == "application/json" -> VisualType.JSON
            normalizedMime == "text/markdown" -> VisualType.MARKDOWN
            normalizedMime == "text/html" -> VisualType.HTML
            normalizedMime in JAVASCRIPT_MIME_TYPES -> VisualType.JAVASCRIPT
            normalizedMime in TYPESCRIPT_MIME_TYPES -> VisualType.TYPESCRIPT
            normalizedMime in PYTHON_MIME_TYPES -> VisualType.PYTHON
            normalizedMime == "image/png" -> VisualType.PNG
            normalizedMime in JPG_MIME_TYPES -> VisualType.JPG
            normalizedMime.startsWith("image/") -> VisualType.IMAGE
            normalizedMime.startsWith("video/") -> VisualType.VIDEO
            normalizedMime.startsWith("audio/") -> VisualType.AUDIO
            normalizedMime.startsWith("text/") -> VisualType.TEXT
            else -> null
        }
    }
}
