/*
 * Maps a file path to an Android drawable resource ID for an explorer-style file icon, and also
 * answers whether a path is a code file and which folder icon to show. Three read-only maps drive
 * it. The code-extension map is merged into the full extension map, so every code extension also
 * has an icon. The exact-filename map is checked before either of them. getFileIconRes tries the
 * lowercased file name, then the ".d.ts" case, then the last extension, then a generic file icon,
 * while isCodeFile consults only the code-extension map. Nothing changes after initialization, so
 * calls need no particular order.
 */
package com.bytedance.trae.conversation.chat

import com.bytedance.trae.conversation.R

/**
 * 根据文件路径/扩展名返回对应的 explorer icon drawable 资源 ID。
 * 优先级：完整文件名匹配 → 带点的扩展名(.d.ts) → 单一扩展名 → fallback。
 */
object FileIconHelper {

    // ── 代码扩展名映射（用于判断代码文件） ────
    private val CODE_EXTENSION_ICON_MAP: Map<String, Int> = mapOf(
        // JavaScript / TypeScript
        "js" to R.drawable.explorer_lang_js,
        "mjs" to R.drawable.explorer_lang_js,
        "cjs" to R.drawable.explorer_lang_js,
        "ts" to R.drawable.explorer_lang_ts,
        "mts" to R.drawable.explorer_lang_ts,
        "cts" to R.drawable.explorer_lang_ts,
        "d.ts" to R.drawable.explorer_lang_dts,
        "tsx" to R.drawable.explorer_lang_react,
        "jsx" to R.drawable.explorer_lang_react,
        // Vue / Web framework
        "vue" to R.drawable.explorer_lang_vue_1,
        // Python
        "py" to R.drawable.explorer_lang_python_1,
        "pyw" to R.drawable.explorer_lang_python_1,
        "pyx" to R.drawable.explorer_lang_python_1,
        // Go
        "go" to R.drawable.explorer_lang_go,
        // Java / Kotlin
        "java" to R.drawable.explorer_lang_java,
        "kt" to R.drawable.explorer_lang_java,
        "kts" to R.drawable.explorer_lang_java,
        // Rust
        "rs" to R.drawable.explorer_lang_rs,
        // C / C++ / C#
        "c" to R.drawable.explorer_lang_c,
        "cpp" to R.drawable.explorer_lang_cpp,
        "cc" to R.drawable.explorer_lang_cpp,
        "cxx" to R.drawable.explorer_lang_cpp,
        "cs" to R.drawable.explorer_lang_c_sharp,
        // Web
        "css" to R.drawable.explorer_lang_css,
        "scss" to R.drawable.explorer_lang_css,
        "sass" to R.drawable.explorer_lang_css,
        "less" to R.drawable.explorer_lang_css,
        "postcss" to R.drawable.explorer_lang_css,
        "html" to R.drawable.explorer_lang_html,
        "htm" to R.drawable.explorer_lang_html,
        "xml" to R.drawable.explorer_lang_xml,
        "xsl" to R.drawable.explorer_lang_xml,
        "xslt" to R.drawable.explorer_lang_xml,
        "plist" to R.drawable.explorer_lang_xml,
        // Data / Batch
        "json" to R.drawable.explorer_lang_json,
        "jsonc" to R.drawable.explorer_lang_json,
        "json5" to R.drawable.explorer_lang_json,
        "yaml" to R.drawable.explorer_lang_yaml,
        "yml" to R.drawable.explorer_lang_yaml,
        "bat" to R.drawable.explorer_lang_bat,
        "cmd" to R.drawable.explorer_lang_bat,
    )

    // ── 完整扩展名映射 ──────────────────────────────────────────
    private val EXTENSION_ICON_MAP: Map<String, Int> = CODE_EXTENSION_ICON_MAP + mapOf(
        // C/C++ Header
        "h" to R.drawable.explorer_type_header,
        "hpp" to R.drawable.explorer_type_header,
        "hxx" to R.drawable.explorer_type_header,
        // Documents
        "md" to R.drawable.explorer_type_markdown_1,
        "markdown" to R.drawable.explorer_type_markdown_1,
        "mdx" to R.drawable.explorer_type_markdown_1,
        "pdf" to R.drawable.explorer_type_pdf,
        // Images
        "png" to R.drawable.explorer_type_image,
        "jpg" to R.drawable.explorer_type_image,
        "jpeg" to R.drawable.explorer_type_image,
        "gif" to R.drawable.explorer_type_image,
        "bmp" to R.drawable.explorer_type_image,
        "webp" to R.drawable.explorer_type_image,
        "ico" to R.drawable.explorer_type_ico,
        "svg" to R.drawable.explorer_type_svg,
        // Text
        "txt" to R.drawable.explorer_type_txt,
        "log" to R.drawable.explorer_type_txt,
        // Office
        "doc" to R.drawable.explorer_type_doc,
        "docx" to R.drawable.explorer_type_docx,
        "ppt" to R.drawable.explorer_type_pptx,
        "pptx" to R.drawable.explorer_type_pptx,
        "xls" to R.drawable.explorer_type_xlsx,
        "xlsx" to R.drawable.explorer_type_xlsx,
        "csv" to R.drawable.explorer_type_xlsx,
        "numbers" to R.drawable.explorer_type_numbers,
        "pages" to R.drawable.explorer_type_pages,
        "key" to R.drawable.explorer_type_key,
        // Shell / Script
        "sh" to R.drawable.explorer_type_bash,
        "bash" to R.drawable.explorer_type_bash,
        "zsh" to R.drawable.explorer_type_bash,
        "fish" to R.drawable.explorer_type_bash,
        // Java/Android
        "class" to R.drawable.explorer_type_class,
        // Archives
        "zip" to R.drawable.ic_file_zip,
        "rar" to R.drawable.ic_file_zip,
        "7z" to R.drawable.ic_file_zip,
        "tar" to R.drawable.ic_file_zip,
        "gz" to R.drawable.ic_file_zip,
        "bz2" to R.drawable.ic_file_zip,
        "xz" to R.drawable.ic_file_zip,
        "tgz" to R.drawable.ic_file_zip,
    )

    // ── 完整文件名映射（优先级最高） ────────────────────────────
    private val FILENAME_ICON_MAP: Map<String, Int> = mapOf(
        // Docker
        "dockerfile" to R.drawable.explorer_type_docker,
        "docker-compose.yml" to R.drawable.explorer_type_docker,
        "docker-compose.yaml" to R.drawable.explorer_type_docker,
        // Git
        ".gitignore" to R.drawable.explorer_type_git,
        ".gitmodules" to R.drawable.explorer_type_git,
        ".gitattributes" to R.drawable.explorer_type_git,
        // GitLab
        ".gitlab-ci.yml" to R.drawable.explorer_gitlab,
        // NPM
        "package.json" to R.drawable.explorer_npm,
        "package-lock.json" to R.drawable.explorer_npm,
        // ESLint
        ".eslintrc" to R.drawable.explorer_eslint,
        ".eslintrc.js" to R.drawable.explorer_eslint,
        ".eslintrc.json" to R.drawable.explorer_eslint,
        ".eslintrc.yml" to R.drawable.explorer_eslint,
        "eslint.config.js" to R.drawable.explorer_eslint,
        "eslint.config.mjs" to R.drawable.explorer_eslint,
        "eslint.config.ts" to R.drawable.explorer_eslint,
        ".eslintignore" to R.drawable.explorer_eslint_ignore,
        // License
        "license" to R.drawable.explorer_type_license,
        "license.md" to R.drawable.explorer_type_license,
        "license.txt" to R.drawable.explorer_type_license,
        // README
        "readme.md" to R.drawable.explorer_file_readme,
        "readme" to R.drawable.explorer_file_readme,
        // Next.js
        "next.config.js" to R.drawable.explorer_lang_next,
        "next.config.mjs" to R.drawable.explorer_lang_next,
        "next.config.ts" to R.drawable.explorer_lang_next,
    )

    /**
     * 根据文件路径返回对应的 explorer icon 资源 ID。
     * 匹配优先级：完整文件名(小写) → 带点的扩展名 → 单段扩展名 → explorer_file fallback。
     */
    fun getFileIconRes(path: String): Int {
        // Only '/' splits directories, so a backslash-separated path is treated as one long name.
        // A path ending in '/' yields an empty name, which contains no dot and therefore gets the
        // generic file icon.
        val fileName = path.substringAfterLast('/')
        // Lowercasing makes every lookup case-insensitive, so "Dockerfile" and "README.md" match
        // the keys "dockerfile" and "readme.md". Kotlin's lowercase() is locale-independent, so
        // the result does not depend on the device language.
        val lowerName = fileName.lowercase()

        // 1. 完整文件名精确匹配（优先级最高）
        FILENAME_ICON_MAP[lowerName]?.let { return it }

        // 2. 无扩展名文件 fallback
        if (!fileName.contains('.')) return R.drawable.explorer_file

        // 3. 扩展名精确匹配（包含带点如 d.ts）
        val ext = if (lowerName.endsWith(".d.ts")) "d.ts" else fileName.substringAfterLast('.').lowercase()
        // The ".d.ts" check has to run before taking the last segment, because otherwise
        // "index.d.ts" would give "ts" and the plain TypeScript icon. Only the final segment
        // counts after that, so "backup.tar.gz" resolves to "gz" and the archive icon. A dotfile
        // such as ".bashrc" gives "bashrc", which is not a key, so it falls through to the generic
        // icon.
        EXTENSION_ICON_MAP[ext]?.let { return it }

        // 4. Fallback
        return R.drawable.explorer_file
    }

    /**
     * 判断文件是否为代码文件（扩展名属于代码/配置类型）。
     */
    fun isCodeFile(path: String): Boolean {
        // The file name is derived with the same '/' split as getFileIconRes, but the filename map
        // is never consulted here. As a result "Dockerfile" is not a code file, while
        // "package.json" is one through its "json" extension.
        val fileName = path.substringAfterLast('/')
        // A name with no dot has no extension to look up, so it is never counted as code.
        if (!fileName.contains('.')) return false
        // There is no ".d.ts" special case here, so "types.d.ts" yields "ts", which is still a
        // code extension and returns true. The "d.ts" key is reachable only through
        // getFileIconRes.
        val ext = fileName.substringAfterLast('.').lowercase()
        // Only the code map is checked, so extensions that have an icon only in
        // EXTENSION_ICON_MAP, such as "h", "md", "sh" or "png", return false. Adding an extension
        // to the code map changes both this answer and its icon.
        return ext in CODE_EXTENSION_ICON_MAP
    }

    /**
     * Called with no argument it returns the closed-folder icon. Pass true for the open state, for
     * example when a directory row is expanded.
     */
    fun getFolderIconRes(open: Boolean = false): Int =
        if (open) R.drawable.explorer_folder_open else R.drawable.explorer_folder_closed
}
