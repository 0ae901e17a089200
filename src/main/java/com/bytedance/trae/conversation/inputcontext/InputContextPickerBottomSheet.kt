package com.bytedance.trae.conversation.inputcontext

// Picker height policy: project file / connector / LIBRARY sources grow to 90% of the screen.
private val NINE_TENTHS_HEIGHT_SOURCES = setOf(
  ContextSource.PROJECT_FILES,
  ContextSource.LARK_DOCS,
  ContextSource.LARK_CONTACTS,
  ContextSource.LIBRARY
)

/**
 * Per-source picker sheet height. Sources in NINE_TENTHS_HEIGHT_SOURCES take 90% of the screen;
 * others use the inherited height when given, otherwise the measured height.
 */
fun inputContextPickerHeightPx(
  source: ContextSource,
  screenHeightPx: Int,
  inheritedHeightPx: Int?,
  measuredHeightPx: Int
): Int = when {
  // This rule wins over an inherited height. Integer division truncates, so a 1000 px screen gives
  // 900 and 1001 px also gives 900.
  source in NINE_TENTHS_HEIGHT_SOURCES -> screenHeightPx * 9 / 10
  // An inherited height beats the measured height, even when it is zero.
  inheritedHeightPx != null -> inheritedHeightPx
  else -> measuredHeightPx
}

/**
 * A blank or whitespace-only query never shows the suggestion.
 */
fun shouldShowLibraryEmptySearchSuggestion(source: ContextSource, query: String): Boolean =
  source == ContextSource.LIBRARY && query.isNotBlank()

fun ContextSource.usesLarkConnectorAuthorizationFlow(): Boolean =
  this == ContextSource.LARK_DOCS || this == ContextSource.LARK_CONTACTS
