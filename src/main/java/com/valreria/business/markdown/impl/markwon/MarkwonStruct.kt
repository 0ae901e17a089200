/*
 * Builds one configured Markwon renderer per instance. App-wide settings come from a
 * MarkdownConfigManager and per-use styling from a CustomMarkDownInfo. The whole plugin chain is
 * assembled once, in the initializer of markwon, so values read there stay fixed for the life of
 * the instance. The mutable maxContentWidth and payload act in two ways: the render hooks copy
 * their current values into the visitor's render props on every render, while plugins given them
 * as plain constructor arguments keep the values seen at construction. The loading flag switches
 * between a streaming setup and a finished one, changing which parsers, plugins and line-height
 * handling apply.
 */
package com.valreria.business.markdown.impl.markwon

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valreria.business.markdown.api.common.FlowMarkdownReuseDrawablePool
import com.valreria.business.markdown.api.common.ReuseDrawablePoolNew
import com.valreria.business.markdown.api.depend.LinkResolverWithStyle
import com.valreria.business.markdown.api.extplugin.image.imagePluginDelegate
import com.valreria.business.markdown.api.extplugin.latex.latexPluginDelegate
import com.valreria.business.markdown.api.model.CustomMarkDownInfo
import com.valreria.business.markdown.api.model.IMarkwonStruct
import com.valreria.business.markdown.impl.R
import com.valreria.business.markdown.impl.common.MarkdownConfigManager
import com.valreria.business.markdown.impl.common.PluginManager
import com.valreria.business.markdown.impl.common.utils.MarkdownSettings
import com.valreria.business.markdown.impl.common.utils.dp2px
import com.valreria.business.markdown.impl.common.utils.dp2pxFloat
import com.valreria.business.markdown.impl.common.utils.dp_1
import com.valreria.business.markdown.impl.common.utils.dp_12
import com.valreria.business.markdown.impl.common.utils.dp_120
import com.valreria.business.markdown.impl.common.utils.dp_16
import com.valreria.business.markdown.impl.common.utils.dp_180
import com.valreria.business.markdown.impl.common.utils.dp_4
import com.valreria.business.markdown.impl.markwon.core.spans.codeblock.replacementspan.ReplacementCodePlugin
import com.valreria.business.markdown.impl.markwon.custom.title.TableTitleSpanFactory
import com.valreria.business.markdown.impl.markwon.parser.HeadingParserFactory2
import com.valreria.business.markdown.impl.markwon.phone.PhoneNumberLinkPlugin
import com.valreria.business.markdown.impl.markwon.visitor.BlockQuoteVisitor
import com.valreria.business.markdown.impl.markwon.visitor.ListItemVisitor
import com.valreria.business.markdown.impl.markwon.visitor.SoftLineBreakVisitor
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.LinkResolver
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.CorePlugin2
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.factory.BgListItemSpanFactory
import io.noties.markwon.core.factory.BlockQuoteSpanFactory
import io.noties.markwon.core.factory.CustomLinkSpanFactory
import io.noties.markwon.core.factory.HeadingSpanFactory2
import io.noties.markwon.core.factory.ListItemSpanFactory2
import io.noties.markwon.core.factory.ThematicBreakSpanFactory2
import io.noties.markwon.core.listblock.ListBlockParserV2
import io.noties.markwon.core.spans.codeblock.CodeBlockSpanFactory2
import io.noties.markwon.ext.drawable.ReuseAsyncDrawablePlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TableOptions
import io.noties.markwon.ext.tables.TablePlugin2
import io.noties.markwon.ext.tables.TableTheme
import io.noties.markwon.ext.tables.TableTheme2
import io.noties.markwon.ext.tables.TableTitle
import io.noties.markwon.ext.tasklist.TaskListPlugin
import io.noties.markwon.html.CustomHtmlPlugin
import io.noties.markwon.html.MarkwonSettings
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import io.noties.markwon.maybe.MaybePlugin
import io.noties.markwon.scrollable.ScrollBarTheme
import io.noties.markwon.syntax.GrammarLocatorDef
import io.noties.markwon.syntax.Prism4jThemeDefault
import io.noties.markwon.syntax.SyntaxHighlightPlugin
import io.noties.prism4j.Prism4j
import org.commonmark.internal.DocumentParser
import org.commonmark.node.BlockQuote
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListBlock
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.Parser

/**
 * Holds the built Markwon together with the inputs it was built from. The instance itself is
 * handed to several visitors and handlers below, so they can read this struct's properties while
 * rendering.
 */
class MarkwonStruct(
    private val context: Context,
    private val markdownConfigManager: MarkdownConfigManager,
    override val loading: Boolean,
    override val customMarkDownInfo: CustomMarkDownInfo,
    override var maxContentWidth: Int?,
    override var payload: Map<String, Any>?,
) : IMarkwonStruct {
    /**
     * Lazy like the delegates below it, but every one of them is first touched while markwon is
     * built in the constructor. They are therefore all resolved during construction, apart from
     * the link resolvers, which are first read when Markwon asks this plugin for its
     * configuration.
     */
    private val markdownSettings: MarkdownSettings by lazy {
        markdownConfigManager.getSettings()
    }

    /**
     * May be null. It is passed unchecked to both the image drawable plugin and the LaTeX plugin,
     * which share this one pool.
     */
    private val drawablePool: ReuseDrawablePoolNew? by lazy {
        markdownConfigManager.getDrawablePool()
    }

    /**
     * Only the LaTeX plugin receives this pool; the image plugins below get drawablePool alone.
     */
    private val drawableLruPool: FlowMarkdownReuseDrawablePool? by lazy {
        markdownConfigManager.getDrawableLruPool()
    }

    /**
     * Read once and passed to the image plugin factory; a later change in the manager does not
     * reach an already built instance.
     */
    private val imageSize: Rect by lazy {
        markdownConfigManager.getImageSize()
    }

    /**
     * Fallback click handler. It is used only when markdownLinkResolverV2 is null, and it is
     * always called with false as its third argument.
     */
    private val markdownLinkResolver: ((View, String, Boolean) -> Unit)? by lazy {
        markdownConfigManager.getMarkdownLinkResolver()
    }

    /**
     * Preferred link resolver; when it is non-null, markdownLinkResolver is ignored entirely.
     */
    private val markdownLinkResolverV2: LinkResolverWithStyle? by lazy {
        markdownConfigManager.getMarkdownLinkResolverV2()
    }

    /**
     * Evaluated once at construction. builderNoCore leaves out Markwon's default core plugin, so
     * CorePlugin2 is registered by hand right after the reuse hook. Plugins are added in this
     * chain's order, and several are added only when a setting or customMarkDownInfo asks for
     * them.
     */
    override val markwon: Markwon = run {
        val builder = Markwon.builderNoCore(context)
            .injectParser(markdownConfigManager.getInjectMarkdownParser())
            .usePlugin(object : ReuseRenderPlugin() {
                // Runs after a render that targets a TextView. It stores the view's current text
                // plus the current maxContentWidth and payload in the visitor's render props, so
                // code holding the visitor during this render can reach them.
                override fun afterRender(
                    textView: TextView?,
                    node: Node,
                    visitor: MarkwonVisitor
                ) {
                    // No entry is written when the view is null or has no text, so any value
                    // stored under this key by an earlier step of the same render is left as it
                    // was.
                    textView?.text?.also { text ->
                        visitor.renderProps()
                            .set(
                                PROP_MD_REUSE_CHAR_SEQUENCE,
                                text
                            )
                    }
                    // Read at render time, so a new width assigned to maxContentWidth after
                    // construction still reaches later renders through this prop.
                    maxContentWidth?.also { maxWidth ->
                        visitor.renderProps()
                            .set(
                                PROP_MAX_CONTENT_WIDTH,
                                maxWidth
                            )
                    }
                    // Like the width, the payload is stored only when non-null, and its current
                    // value is used on each call.
                    payload?.also {
                        visitor.renderProps()
                            .set(
                                PROP_PAYLOAD,
                                it
                            )
                    }
                }

                // Same as the TextView overload, but for renders that supply the reusable text
                // directly instead of a view. Keep both overloads in step when adding a prop.
                override fun afterRender(
                    reuseCharSequence: CharSequence?,
                    node: Node,
                    visitor: MarkwonVisitor
                ) {
                    // A null reuseCharSequence simply skips the entry; the width and payload props
                    // are still set below.
                    reuseCharSequence?.also { text ->
                        visitor.renderProps()
                            .set(
                                PROP_MD_REUSE_CHAR_SEQUENCE,
                                text
                            )
                    }
                    // Same current-value read of maxContentWidth as in the TextView overload.
                    maxContentWidth?.also { maxWidth ->
                        visitor.renderProps()
                            .set(
                                PROP_MAX_CONTENT_WIDTH,
                                maxWidth
                            )
                    }
                    // Same current-value read of payload as in the TextView overload.
                    payload?.also {
                        visitor.renderProps()
                            .set(
                                PROP_PAYLOAD,
                                it
                            )
                    }
                }
            })
            .usePlugin(CorePlugin2())
            .also {
                // Both image plugins hinge on imagePluginDelegate: when it is null, neither the
                // drawable reuse plugin nor the image plugin is registered, and images get no
                // special handling.
                imagePluginDelegate?.also { plugin ->
                    it.usePlugin(
                        ReuseAsyncDrawablePlugin(
                            drawablePool,
                            markdownSettings.clearDrawablePoolAfterRender()
                        )
                    )
                    // maxContentWidth and payload are passed by value here, so this plugin sees
                    // them as they were at construction, unlike the render-prop copies above.
                    it.usePlugin(
                        plugin.getPlugin(
                            customMarkDownInfo.imgBgColor,
                            customMarkDownInfo.imgCornerRadius,
                            maxContentWidth,
                            customMarkDownInfo.minImgWidthHeight,
                            imageSize,
                            markdownSettings.getCustomImgHandler(),
                            payload
                        )
                    )
                }
            }
            .usePlugin(
                TablePlugin2(
                    TableTheme2(
                        TableTheme.Builder()
                            .tableBorderColor(
                                customMarkDownInfo.tableConfig?.tableBorderColor ?: ContextCompat.getColor(
                                    context,
                                    R.color.neutral_transparent_2
                                )
                            )
                            .tableOddRowBackgroundColor(
                                customMarkDownInfo.tableConfig?.tableOddRowBackgroundColor
                                    ?: ContextCompat.getColor(context, R.color.neutral_transparent_2)
                            )
                            .tableHeaderRowBackgroundColor(
                                customMarkDownInfo.tableConfig?.tableHeaderRowBackgroundColor
                                    ?: ContextCompat.getColor(context, android.R.color.transparent)
                            )
                            .tableBorderWidth(
                                customMarkDownInfo.tableConfig?.tableBorderWidth
                                    ?: dp_1
                            ),
                        customMarkDownInfo.tableConfig?.tableWidth
                            ?: maxContentWidth ?: 0,
                        0,
                        customMarkDownInfo.tableConfig?.cellMaxWidth
                            ?: dp_180,
                        customMarkDownInfo.tableConfig?.cellVerticalPadding
                            ?: dp_12,
                        customMarkDownInfo.tableConfig?.cellHorizontalPadding
                            ?: dp_16,
                        0,
                        customMarkDownInfo.tableConfig?.tableTextSize?.takeIf {
                            // Sizes of zero or below are ignored, so a configured 0 falls back to
                            // dp_16, while 14 becomes 14f. The table width argument above follows
                            // a chain: tableConfig.tableWidth, else maxContentWidth, else 0.
                            it > 0
                        }?.toFloat() ?: dp_16.toFloat(),
                        0f,
                        (customMarkDownInfo.tableConfig?.bottomRoundCornerRadius
                            ?: dp_4).toFloat(),
                        (customMarkDownInfo.tableConfig?.topRoundCornerRadius
                            ?: dp_4).toFloat(),
                        customMarkDownInfo.tableConfig?.tableTextColor
                            ?: ContextCompat.getColor(context, R.color.neutral_100),
                        customMarkDownInfo.tableConfig?.enableTableWidthMatchParent
                            ?: false,
                        TableForegroundProvider(),
                        1
                    ),
                    ScrollBarTheme(
                        dp_120,
                        dp_4,
                        0f,
                        ContextCompat.getColor(context, R.color.neutral_50)
                    ),
                    TableOptions(customMarkDownInfo.tableConfig?.copyExcelStyle ?: false)
                )
            )
            .usePlugin(
                PluginManager.getMovementMethodPluginInstance(
                    context,
                    customMarkDownInfo.allowParentInterceptTouchWhenOverScroll
                        ?: false
                )
            )
            .apply {
                // The mention linkify plugin is added only when the setting does not turn it off;
                // its limit, handler, colour and log flag are all read at build time.
                if (!markdownSettings.isDisableMentionLinkify) {
                    // Passed straight to the plugin as its auto-link limit; how it is enforced
                    // lives in IgnoreMentionLinkifyPlugin.
                    val autoApplyLinkOnCount = markdownSettings.getAutoLinkMaxLimit()
                    // May be whatever customMarkDownInfo carries; it is handed to the plugin as
                    // is.
                    val linkHandler = customMarkDownInfo.linkHandler
                    // Resolved from resources once, here, rather than per render.
                    val colorPrimary =
                        ContextCompat.getColor(context, R.color.primary_50)
                    // Same log flag as used by the HTML and link span factories below.
                    val printLog = markdownSettings.printLog
                    // Registered before the inline parser plugin and every later plugin in this
                    // chain.
                    usePlugin(
                        IgnoreMentionLinkifyPlugin(
                            autoApplyLinkOnCount,
                            linkHandler,
                            colorPrimary,
                            printLog
                        )
                    )
                }
            }
            .usePlugin(PhoneNumberLinkPlugin(customMarkDownInfo.phoneNumberConfig, { loading }))
            .usePlugin(MarkwonInlineParserPlugin.create())
            //Latex 单独
            .also {
                // LaTeX support needs both conditions: the global config must not disable it, and
                // latexPluginDelegate must be non-null. Otherwise no LaTeX plugin is added.
                val latexGlobalConfig = markdownSettings.latexGlobalConfig()
                // The global config is checked first, so a null delegate is reached only when
                // LaTeX is enabled.
                if (!latexGlobalConfig.isDisableLatex()) {
                    // apply makes the delegate the receiver, so getPlugin below is called on it.
                    latexPluginDelegate?.apply {
                        // The width is frozen at build time: a null maxContentWidth is passed as
                        // 0, and later changes to the property do not reach this plugin.
                        it.usePlugin(
                            getPlugin(
                                context,
                                latexGlobalConfig,
                                customMarkDownInfo.latexSingleConfig,
                                maxContentWidth ?: 0,
                                drawablePool,
                                drawableLruPool,
                                markdownSettings.clearDrawablePoolAfterRender(),
                            )
                        )
                    }
                }
            }
            .also {
                // Called on the MarkwonSettings type itself rather than on this builder, and
                // before CustomHtmlPlugin is created.
                MarkwonSettings.setEnableHtmlNameEntityOptimize(
                    markdownSettings.enableHtmlNameEntityOptimize()
                )
                // Dark mode uses customMarkDownInfo.darkMode when it is set; otherwise it comes
                // from the system night-mode bits of the current configuration. For example,
                // uiMode masked to UI_MODE_NIGHT_YES gives true. This is read once, so a later
                // theme switch is not reflected in this instance.
                it.usePlugin(
                    CustomHtmlPlugin.create(
                        markdownSettings.getCustomDataHandlers(),
                        markdownSettings.getHtmlStyleClass() ?: mapOf(),
                        customMarkDownInfo.darkMode
                            ?: (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES),
                        markdownSettings.printLog
                    ).apply {
                        // Applied to the freshly created plugin before it is registered, together
                        // with the tag handlers below.
                        allowNonClosedTags(customMarkDownInfo.allowNonClosedTags)
                        // Handlers are added in list order; an empty list adds none.
                        customMarkDownInfo.htmlTagHandlerList.forEach { tagHandler ->
                            addHandler(tagHandler)
                        }
                    }
                )
            }
            .also {
                // Highlighting is on when there is no code block config at all, or when the config
                // sets enableSyntaxHighlight to true. A config whose flag is null or false turns
                // it off, so supplying any config without the flag disables highlighting.
                if (customMarkDownInfo.codeBlockConfig == null || customMarkDownInfo.codeBlockConfig?.enableSyntaxHighlight == true) {
                    // Uses the default grammar locator and theme, with "c" passed as the fallback
                    // language for the highlighter.
                    it.usePlugin(
                        SyntaxHighlightPlugin.create(
                            Prism4j(GrammarLocatorDef()),
                            Prism4jThemeDefault.create(0),
                            "c"
                        )
                    )
                }
            }
            .usePlugin(StrikethroughPlugin.create())
            .usePlugin(
                TaskListPlugin.create(
                    ContextCompat.getColor(context, R.color.primary_50),
                    ContextCompat.getColor(context, R.color.primary_50),
                    ContextCompat.getColor(context, R.color.flow_static_white)
                )
            )
            .also {
                // MaybePlugin is registered only for a streaming (loading) instance; finished
                // content is built without it.
                if (loading) {
                    it.usePlugin(MaybePlugin())
                }
            }
            .usePlugin(object : AbstractMarkwonPlugin() {
                // Theme values follow one pattern: a value from customMarkDownInfo wins, otherwise
                // a resource colour or a dp constant is used. Some values are set only when
                // present, so the theme's own default stays in place.
                override fun configureTheme(builder: MarkwonTheme.Builder) {
                    // An explicit linkColor always wins. Without it, useSubscribedColor picks
                    // between the purple premium colour and primary_50.
                    builder.linkColor(
                        customMarkDownInfo.linkColor ?: ContextCompat.getColor(
                            context,
                            if (customMarkDownInfo.useSubscribedColor) {
                                // Used only when no explicit linkColor is set and
                                // useSubscribedColor is true.
                                R.color.additional_purple_premium_1
                            } else {
                                // Default link colour when neither an explicit colour nor the
                                // subscribed flag applies.
                                R.color.primary_50
                            }
                        )
                    )
                        .isLinkUnderlined(false)
                        .bulletWidth(18)
                    // When textLineMulti is null, textLineSpace is not called and the builder
                    // keeps its default.
                    customMarkDownInfo.textLineMulti?.also {
                        builder.textLineSpace(it)
                    }

                    // Same rule as the line spacing: skipped when null.
                    customMarkDownInfo.blankLineMulti?.also {
                        builder.blankLineSpace(it)
                    }
                    // When the config has no colour or height, the break uses
                    // neutral_transparent_2 and dp_1.
                    builder.thematicBreakColor(
                        customMarkDownInfo.thematicBreakConfig?.bgColor
                            ?: ContextCompat.getColor(context, R.color.neutral_transparent_2)
                    ).thematicBreakHeight(
                        customMarkDownInfo.thematicBreakConfig?.height
                            ?: dp_1
                    )
                        .codeBackgroundColor(
                            customMarkDownInfo.codeBlockConfig?.backgroundColor
                                ?: ContextCompat.getColor(context, R.color.neutral_transparent_1)
                        )
                        .codeBlockBackgroundColor(
                            customMarkDownInfo.codeBlockConfig?.blockBackgroundColor
                                ?: ContextCompat.getColor(context, R.color.neutral_transparent_1)
                        )
                        .apply {
                            // The block text colour is set only when given; there is no resource
                            // fallback, unlike codeTextColor just below.
                            customMarkDownInfo.codeBlockConfig?.codeBlockTextColor?.also {
                                codeBlockTextColor(it)
                            }
                        }
                        .codeTextColor(
                            customMarkDownInfo.codeBlockConfig?.codeTextColor
                                ?: ContextCompat.getColor(context, R.color.neutral_100)
                        )
                        .codeBlockMargin(
                            customMarkDownInfo.codeBlockConfig?.blockMargin
                                ?: 16.dp2px()
                        )
                        .blockQuoteColor(
                            customMarkDownInfo.blockQuoteConfig?.blockQuoteColor ?: 0
                        )
                        .blockQuoteWidth(
                            customMarkDownInfo.blockQuoteConfig?.blockQuoteWidth ?: 0
                        )
                        .apply {
                            // Called only when the quote config gives a margin.
                            // BlockQuoteSpanFactory below reads the same margin but takes 0 when
                            // it is missing.
                            customMarkDownInfo.blockQuoteConfig?.blockMargin?.also {
                                blockMargin(
                                    it
                                )
                            }
                        }
                        .apply {
                            // Zero counts as unset here, so a listItemColor of 0 leaves the theme
                            // default instead of applying colour 0.
                            customMarkDownInfo.listItemColor.takeIf { it != 0 }?.also {
                                listItemColor(it)
                            }
                        }
                        .apply {
                            // The flag is inverted. enableListInLooseListMargin set to true gives
                            // disableLooseListMargin(false); a null or missing listStyle gives
                            // disableLooseListMargin(true).
                            disableLooseListMargin(
                                !(customMarkDownInfo.listStyle?.enableListInLooseListMargin
                                    ?: false)
                            )
                        }
                        .orderedListItemColor(
                            customMarkDownInfo.listConfig?.orderedListItemColor
                                ?: 0
                        )
                        .bulletListItemColor(
                            customMarkDownInfo.listConfig?.bulletListItemColor
                                ?: 0
                        )
                }

                // Both lazy resolvers are first read here, when Markwon configures this plugin. If
                // both are null, the wrapping LinkResolver is installed but does nothing on a
                // click.
                override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                    // The V2 resolver replaces the wrapper outright; the wrapper forwards the view
                    // and link, with false as the third argument.
                    builder.linkResolver(
                        markdownLinkResolverV2 ?: LinkResolver { view, link ->
                            markdownLinkResolver?.invoke(view, link, false)
                        }
                    )
                }


                // Replaces the span factories for links, thematic breaks, list items, headings,
                // fenced code and table titles. The block quote factory is replaced only for the
                // old quote style.
                override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
                    builder.setFactory(
                        Link::class.java,
                        CustomLinkSpanFactory(markdownSettings.citationHandler, markdownSettings.printLog)
                    )
                        .setFactory(
                            ThematicBreak::class.java,
                            ThematicBreakSpanFactory2(
                                customMarkDownInfo.thematicBreakConfig
                            )
                        )
                        .apply {
                            // This branch pairs with the BlockQuoteVisitor registration in
                            // configureVisitor. Old style (flag not true) uses this span factory;
                            // new style (flag true) skips it and installs the visitor instead.
                            if (customMarkDownInfo.blockQuoteConfig?.enableNewQuoteStyle != true) {
                                setFactory(
                                    BlockQuote::class.java, BlockQuoteSpanFactory(
                                        customMarkDownInfo.blockQuoteConfig?.lineCornerRadius
                                            ?: 0,
                                        customMarkDownInfo.blockQuoteConfig?.blockMargin ?: 0
                                    )
                                )
                            }
                        }
                        .setFactory(
                            ListItem::class.java,
                            if (customMarkDownInfo.bgListItemConfig != null) {
                                // Having any bgListItemConfig selects the background list style;
                                // its fields are passed even when they are individually null.
                                BgListItemSpanFactory(
                                    customMarkDownInfo.bgListItemConfig?.bgColor,
                                    customMarkDownInfo.bgListItemConfig?.bgMargin,
                                    customMarkDownInfo.bgListItemConfig?.bgRadius,
                                    customMarkDownInfo.bgListItemConfig?.leading,
                                )
                            } else {
                                // Default list style, driven by the margin info and listStyle.
                                ListItemSpanFactory2(
                                    customMarkDownInfo.listMarginInfo,
                                    customMarkDownInfo.listStyle
                                )
                            }
                        )
                        .setFactory(
                            Heading::class.java,
                            HeadingSpanFactory2(
                                customMarkDownInfo.diffDp,
                                customMarkDownInfo.headingColor,
                                customMarkDownInfo.headingLevelTextSizeMap
                            )
                        )
                        .setFactory(
                            FencedCodeBlock::class.java,
                            CodeBlockSpanFactory2(
                                customMarkDownInfo.codeBlockConfig?.titleBgColor
                                    ?: ContextCompat.getColor(context, R.color.neutral_transparent_2),
                                customMarkDownInfo.codeBlockConfig?.cornerRadius?.toFloat()
                                    ?: 12.dp2pxFloat(),
                                customMarkDownInfo.codeBlockConfig?.enableScroll ?: false,
                                customMarkDownInfo.codeBlockConfig?.enableLineNumber ?: false,
                                ScrollBarTheme(
                                    dp_120,
                                    dp_4,
                                    0f,
                                    ContextCompat.getColor(context, R.color.neutral_30)
                                ),
                                context.resources.displayMetrics.widthPixels,
                                customMarkDownInfo.codeBlockConfig?.lineNumberColor
                                    ?: ContextCompat.getColor(context, R.color.neutral_30),
                                ContextCompat.getColor(context, R.color.neutral_100),
                                customMarkDownInfo.codeBlockConfig?.blockBorderWidth?.toFloat()
                                    ?: 0.5f.dp2pxFloat(),
                                customMarkDownInfo.codeBlockConfig?.blockBorderColor
                                    ?: 0,
                                customMarkDownInfo.codeBlockConfig?.enableBlockBackground
                                    ?: true
                                ,
                            )
                        )
                        .setFactory(
                            TableTitle::class.java,
                            TableTitleSpanFactory(
                                customMarkDownInfo.tableConfig?.tableTitleBgColor
                                    ?: ContextCompat.getColor(context, R.color.neutral_transparent_2),
                                8.dp2pxFloat(),
                                ContextCompat.getColor(context, R.color.neutral_transparent_3_web),
                            )
                        )
                }

                // Runs after every render, applying CorePlugin2's common line-height step with the
                // current loading flag.
                override fun afterRender(node: Node, visitor: MarkwonVisitor) {
                    // loading is fixed per instance, so a streaming instance and a finished one
                    // always get different line-height handling.
                    CorePlugin2.setCommonLineHeight(visitor, loading)
                }

                // Starts from commonmark's default block parsers, removes some, and then installs
                // replacements. enabledBlockTypes must receive the set after the removals, or the
                // removed parsers stay active.
                override fun configureParser(builder: Parser.Builder) {
                    val types =
                        DocumentParser.getDefaultBlockParserTypes().toMutableSet()

                    //disable fenceBlock 流式解析的时候
                    if (loading) {
                        // While streaming, fence lines are not opened as code blocks. A
                        // half-received fence therefore does not swallow the rest of the text.
                        types.remove(FencedCodeBlock::class.java)
                    }

                    // Always removed, so indented lines are no longer parsed as code blocks.
                    types.remove(IndentedCodeBlock::class.java)

                    // The default heading parser is always removed; HeadingParserFactory2, added
                    // below, handles headings in its place.
                    types.remove(Heading::class.java)

                    // With the optimized setting on, the stock list parser is removed and
                    // ListBlockParserV2's factory is added. ListItemVisitor is also told of this
                    // flag, so parser and visitor switch together.
                    if (markdownSettings.isMarkdownListBlockOptimized) {
                        // Must be removed before enabledBlockTypes is called, so that only the V2
                        // list parser remains.
                        types.remove(ListBlock::class.java)
                        // Added here as a custom factory because the default list parser was just
                        // removed from the enabled set.
                        builder.customBlockParserFactory(ListBlockParserV2.Factory())
                    }

                    // Applies the reduced set of default parsers; custom factories are added
                    // separately.
                    builder.enabledBlockTypes(types)

                    // Added on every instance, since the default heading parser was removed
                    // unconditionally above.
                    builder.customBlockParserFactory(HeadingParserFactory2())
                }

                // Registers this plugin's node visitors after the super call. Several of them
                // receive this struct, so they can read its current properties while visiting.
                override fun configureVisitor(builder: MarkwonVisitor.Builder) {
                    // Keeps the base plugin's visitor setup before the custom registrations below.
                    super.configureVisitor(builder)
                    // The list item visitor gets the same optimized-list flag as configureParser,
                    // plus spacing and quote config.
                    builder.on(
                        ListItem::class.java,
                        ListItemVisitor(
                            markdownSettings.isMarkdownListBlockOptimized,
                            customMarkDownInfo.listItemSpaceHeight,
                            customMarkDownInfo.blockQuoteConfig
                        )
                    )
                        .on(
                            SoftLineBreak::class.java,
                            SoftLineBreakVisitor()
                        )
                        .on(
                            Emphasis::class.java,
                            EmphasisNodeVisitor
                        )
                        .also {
                            // Set inside also because blockHandler is a separate builder call, not
                            // an on registration; it receives this MarkwonStruct.
                            builder.blockHandler(ConfigureVisitorBlockHandler(this@MarkwonStruct))
                        }
                        .on(
                            FencedCodeBlock::class.java,
                            FencedCodeBlockVisitor(this@MarkwonStruct)
                        )
                        .on(
                            TableTitle::class.java,
                            TableTitleVisitor(this@MarkwonStruct)
                        )
                        .apply {
                            // Only with the new quote style enabled; in that case the old
                            // BlockQuoteSpanFactory was not set in configureSpansFactory.
                            if (customMarkDownInfo.blockQuoteConfig?.enableNewQuoteStyle == true) {
                                // This visitor receives the whole customMarkDownInfo, not only the
                                // quote config.
                                on(BlockQuote::class.java, BlockQuoteVisitor(customMarkDownInfo))
                            }
                        }
                }
            })
            .also {
                // Caller-supplied plugins are added after all built-in ones; when customListPlugin
                // is null, nothing is added.
                customMarkDownInfo.customListPlugin?.also(it::usePlugins)
            }
            .also {
                // Both conditions must hold: the global new code style setting is on, and the code
                // block config does not set disableReplacementSpan to true. A null config counts
                // as not disabled.
                if (markdownSettings.enableNewCodeStyle()) {
                    // A missing codeBlockConfig passes this check, so the plugin is used by
                    // default whenever the new style is on.
                    if (customMarkDownInfo.codeBlockConfig?.disableReplacementSpan != true) {
                        // payload and the not-loading flag are passed as lambdas, so the plugin
                        // reads them when it needs them. maxContentWidth is passed by value
                        // instead, with null turned into 0.
                        it.usePlugin(
                            ReplacementCodePlugin(
                                customMarkDownInfo,
                                context,
                                { payload },
                                markdownSettings.customCodeHandler,
                                maxContentWidth ?: 0,
                                { !loading }
                            )
                        )
                    }
                }
            }
        // Builds the Markwon instance that becomes the markwon property. Later property changes
        // affect only the values read through lambdas or render props.
        builder.build()
    }
}
