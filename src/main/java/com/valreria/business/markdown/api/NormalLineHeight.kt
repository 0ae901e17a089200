package com.valreria.business.markdown.api

/**
 * Marks a ReplacementSpan whose line still takes the markdown line-height multipliers
 * (CustomExtraLineHeightSpan skips lines holding any other ReplacementSpan).
 */
interface NormalLineHeight
