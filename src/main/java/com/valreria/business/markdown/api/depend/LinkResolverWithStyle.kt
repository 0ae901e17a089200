package com.valreria.business.markdown.api.depend

import io.noties.markwon.LinkResolver

/**
 * Link click handling set on MarkdownConfigManager; it replaces the plain click callback when set.
 */
interface LinkResolverWithStyle : LinkResolver
