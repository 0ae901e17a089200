package com.valreria.business.markdown.api.widget

// 可选标签布局, data-block
const val DATA_BLOCK_TAG = "data-block"
// 宽度和parent保持一致, data-block-full
const val DATA_BLOCK_FULL_TAG = "data-block-full"
// 行内布局, data-inline
// 支持margin
const val DATA_INLINE_TAG = "data-inline"
// 无margin的行内布局, data-inline-no-margin
const val DATA_INLINE_NO_MARGIN_TAG = "data-inline-no-margin"

/**
 * Unlike the tag values above, this value has no "data-" prefix.
 */
const val DATA_BLOCK_IMAGE_GALLERY = "img-gallery"

const val MARKDOWN_IS_PLACEHOLDER = "is_placeholder"

// 是否需要生成一个空控件
const val MARKDOWN_IS_EMPTY_SEARCH = "is_empty_search"
