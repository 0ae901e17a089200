/*
 * Holds the picker's root menu: direct actions and source rows.
 */
package com.bytedance.trae.conversation.inputcontext

data class InputContextRootUiModel(
    val directActions: List<InputContextDirectAction>,
    val sourceRows: List<ContextSource>,
)
