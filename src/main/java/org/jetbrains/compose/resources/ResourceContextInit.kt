package org.jetbrains.compose.resources

import android.content.Context

private var composeResourceContext: Context? = null

/**
 * Throws IllegalStateException until initKMPResourceContext has stored a context.
 */
fun getResourceContext(): Context {
    return composeResourceContext
        ?: error("Make sure call org.jetbrains.compose.resources.initResourceContext to init compose resource context")
}

/**
 * Init the compose resource context.
 *
 * @param context application or activity context
 */
fun initKMPResourceContext(context: Context) {
    // The stored context is kept for the life of the process.
    composeResourceContext = context
}
