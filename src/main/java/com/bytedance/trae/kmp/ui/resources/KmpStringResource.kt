package com.bytedance.trae.kmp.ui.resources

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/** The text of [resource], with %1$s-style placeholders filled from [formatArgs]. */
@Composable
fun kmpStringResource(resource: StringResource, vararg formatArgs: Any): String =
    stringResource(resource, *formatArgs)
