/*
 * Supplies the light-mode palette by overriding every color property of TraeColors with a Compose
 * Color built from a 32-bit literal in 0xAARRGGBB form, where the top byte is alpha. Because it is
 * a Kotlin object, there is one instance and each value is set once, on first access. The tokens
 * are grouped by role: backgrounds, text, status, border, icon, raw swatch scales, accents, chart
 * colors, code syntax and colors for specific widgets. Many role tokens repeat the exact literal
 * of a swatch further down rather than referring to it, so editing a swatch leaves the role token
 * unchanged.
 */
package com.bytedance.trae.kmp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Light mode color set.
 */
object TraeLightColors : TraeColors() {
    // Base backgrounds
    override val bgBgBaseDefault = Color(0xFFFFFFFF)
    /**
     * An alpha byte of FF makes these colors fully opaque. The secondary literal is the same as
     * brandBrandGrey100, but the two are separate values, so changing one does not change the
     * other.
     */
    override val bgBgBaseSecondary = Color(0xFFF5F5F5)
    override val bgBgBaseTertiary = Color(0xFFE5E5E5)

    // Overlay backgrounds
    override val bgBgOverlayL1 = Color(0x14696969)
    /**
     * Overlay levels L1 to L4 share the RGB 0x696969 and differ only in alpha: 0x14 = 20 (about
     * 7.8%), 0x19 = 25 (about 9.8%), 0x23 = 35 (about 13.7%) and 0x33 = 51 (20%). Each level
     * therefore darkens whatever lies beneath it a little more.
     */
    override val bgBgOverlayL2 = Color(0x19696969)
    override val bgBgOverlayL3 = Color(0x23696969)
    override val bgBgOverlayL4 = Color(0x33696969)

    // Card/Menu/Tooltip
    override val bgBgCard = Color(0x14696969)
    /**
     * bgBgCard (line above) is translucent and has the same literal as bgBgOverlayL1, so a card
     * shows the surface behind it. Menu, tooltip and white are opaque and hide what lies beneath.
     */
    override val bgBgMenu = Color(0xFFFFFFFF)
    override val bgBgTooltip = Color(0xFFFFFFFF)
    override val bgBgWhite = Color(0xFFFFFFFF)

    // Invert
    override val bgBgInvert = Color(0xFF171717)
    override val bgBgInvertActive = Color(0xFF262626)
    /**
     * Disabled is not an opaque gray but the overlay gray at alpha 0x33 (20%), so its look depends
     * on the background below it.
     */
    override val bgBgInvertDisabled = Color(0x33696969)

    // Brand backgrounds
    override val bgBgBrand = Color(0xFF4B3FE3)
    /**
     * bgBgBrand uses the same literal as brandBrand600. Active and Hover share 0xFF6A6FFF, which
     * matches brandBrand500, so hover and pressed states look the same.
     */
    override val bgBgBrandActive = Color(0xFF6A6FFF)
    override val bgBgBrandHover = Color(0xFF6A6FFF)
    /**
     * The disabled brand color is the brand RGB at alpha 0x38 = 56, about 22% opacity.
     */
    override val bgBgBrandDisabled = Color(0x384B3FE3)
    /**
     * The popup color uses the brandBrand300 RGB (AAB7FF) at alpha 0x5B = 91, about 36%.
     * queryTagBgDarkPurple uses the same literal.
     */
    override val bgBgBrandPopup = Color(0x5BAAB7FF)

    // Text
    override val textTextDefault = Color(0xFF0A0A0A)
    override val textTextDefaultActive = Color(0xFF171717)
    /**
     * The secondary active color is darker than the secondary default (0x0A0A0A against 0x404040).
     * Default active goes the other way: 0x171717 is lighter than 0x0A0A0A.
     */
    override val textTextSecondary = Color(0xFF404040)
    override val textTextSecondaryActive = Color(0xFF0A0A0A)
    override val textTextTertiary = Color(0xFF737373)
    override val textTextDisabled = Color(0xFFA1A1A1)
    /**
     * Onbrand text is near-black, while Onaccent and White text are opaque white. Using the wrong
     * one swaps dark text for light text.
     */
    override val textTextOnbrand = Color(0xFF171717)
    override val textTextOnaccent = Color(0xFFFFFFFF)
    override val textTextWhite = Color(0xFFFFFFFF)
    /**
     * Brand text repeats the bgBgBrand and bgBgBrandActive literals.
     */
    override val textTextBrand = Color(0xFF4B3FE3)
    override val textTextBrandActive = Color(0xFF6A6FFF)

    // Status
    override val statusPrimaryDefault = Color(0xFF2F74FF)
    /**
     * Each status family keeps opaque Default, Hover and Active colors plus SurfaceL1 to L3. The
     * surfaces reuse the Default RGB at rising alpha, for example 0x1E = 30 (about 11.8%), 0x28 =
     * 40 (about 15.7%) and 0x5B = 91 (about 35.7%).
     */
    override val statusPrimaryHover = Color(0xFF4C88FF)
    override val statusPrimaryActive = Color(0xFF1759DD)
    override val statusPrimarySurfaceL1 = Color(0x1E2F74FF)
    override val statusPrimarySurfaceL2 = Color(0x1E2F74FF)
    override val statusPrimarySurfaceL3 = Color(0x5B2F74FF)
    /**
     * In the error family, Hover is lighter than Default (EA574C against E8463A) and Active is
     * darker (C9382F).
     */
    override val statusErrorDefault = Color(0xFFE8463A)
    override val statusErrorHover = Color(0xFFEA574C)
    override val statusErrorActive = Color(0xFFC9382F)
    override val statusErrorSurfaceL1 = Color(0x1EE8463A)
    override val statusErrorSurfaceL2 = Color(0x28E8463A)
    override val statusErrorSurfaceL3 = Color(0x5BE8463A)
    /**
     * The info tokens carry the same literals as statusPrimaryDefault and statusPrimarySurfaceL1.
     */
    override val statusInfoDefault = Color(0xFF2F74FF)
    override val statusInfoSurfaceL1 = Color(0x1E2F74FF)
    override val statusWarningDefault = Color(0xFFE27900)
    override val statusWarningActive = Color(0xFFC46F11)
    override val statusWarningSurfaceL1 = Color(0x1EE27900)
    override val statusWarningSurfaceL2 = Color(0x28E27900)
    override val statusWarningSurfaceL3 = Color(0x5BE27900)
    /**
     * For alert, the surface alphas start higher than in the other families: 0x23 (about 13.7%)
     * and 0x33 (20%), then 0x5B.
     */
    override val statusAlertActive = Color(0xFFE59100)
    override val statusAlertDefault = Color(0xFFFEA900)
    override val statusAlertSurfaceL1 = Color(0x23FEA900)
    override val statusAlertSurfaceL2 = Color(0x33FEA900)
    override val statusAlertSurfaceL3 = Color(0x5BFEA900)
    override val statusSuccessDefault = Color(0xFF15A877)
    override val statusSuccessHover = Color(0xFF2FB287)
    override val statusSuccessActive = Color(0xFF1E8B56)
    /**
     * The success surfaces use the RGB 0x40B08B, not the RGB of statusSuccessDefault (0x15A877),
     * so they are not tints of the default color.
     */
    override val statusSuccessSurfaceL1 = Color(0x1E40B08B)
    override val statusSuccessSurfaceL2 = Color(0x2D40B08B)
    override val statusSuccessSurfaceL3 = Color(0x5B40B08B)

    // Border
    override val borderBorderBrand = Color(0xFF4B3FE3)
    /**
     * The contrast border is opaque white. It stands out only against a darker fill.
     */
    override val borderBorderContrast = Color(0xFFFFFFFF)
    /**
     * The neutral border levels reuse the overlay gray 0x696969 at alpha 0x1E, 0x2D = 45 (about
     * 17.6%) and 0x5B.
     */
    override val borderBorderNeutralL1 = Color(0x1E696969)
    override val borderBorderNeutralL2 = Color(0x2D696969)
    override val borderBorderNeutralL3 = Color(0x5B696969)

    // Icon
    override val iconIconDefault = Color(0xFF171717)
    /**
     * The icon default active color (0x404040) is lighter than the icon default (0x171717).
     */
    override val iconIconDefaultActive = Color(0xFF404040)
    override val iconIconSecondary = Color(0xFF404040)
    override val iconIconSecondaryActive = Color(0xFF525252)
    override val iconIconTertiary = Color(0xFF737373)
    override val iconIconDisabled = Color(0xFFA1A1A1)
    /**
     * Onbrand icons are near-black, and Onaccent and White icons are white, the same as the
     * matching text tokens.
     */
    override val iconIconOnbrand = Color(0xFF0A0A0A)
    override val iconIconOnaccent = Color(0xFFFFFFFF)
    override val iconIconWhite = Color(0xFFFFFFFF)
    override val iconIconBrand = Color(0xFF4B3FE3)
    override val iconIconBrandActive = Color(0xFF6A6FFF)

    // Trae brand swatches
    override val brandTraeGreen100 = Color(0xFFE5FFF2)
    /**
     * Green swatches darken as the step number rises from 100 to 1000. specialTraeGreen repeats
     * the Green600 literal.
     */
    override val brandTraeGreen200 = Color(0xFFB4FDD9)
    override val brandTraeGreen300 = Color(0xFF85FABF)
    override val brandTraeGreen400 = Color(0xFF5CF5A8)
    override val brandTraeGreen500 = Color(0xFF32F08C)
    override val brandTraeGreen600 = Color(0xFF0FDC78)
    override val brandTraeGreen700 = Color(0xFF0AB861)
    override val brandTraeGreen800 = Color(0xFF05994F)
    override val brandTraeGreen900 = Color(0xFF02743B)
    override val brandTraeGreen1000 = Color(0xFF004D26)

    // Brand palette
    override val brandBrand50 = Color(0xFFF2F7FF)
    /**
     * The brand scale runs from 50 to 950. Step 600 (0x4B3FE3) is the literal used by the brand
     * background, text, border and icon tokens.
     */
    override val brandBrand100 = Color(0xFFE5EAFF)
    override val brandBrand200 = Color(0xFFCFD8FF)
    override val brandBrand300 = Color(0xFFAAB7FF)
    override val brandBrand400 = Color(0xFF8894FF)
    override val brandBrand500 = Color(0xFF6A6FFF)
    override val brandBrand600 = Color(0xFF4B3FE3)
    override val brandBrand700 = Color(0xFF3F31C6)
    override val brandBrand800 = Color(0xFF2C2290)
    override val brandBrand900 = Color(0xFF1A1759)
    override val brandBrand950 = Color(0xFF010109)
    /**
     * The grey steps are the literals the text and icon tokens use. For example, Grey500 0x737373
     * equals textTextTertiary and Grey400 0xA1A1A1 equals the disabled text and icon color.
     */
    override val brandBrandGrey50 = Color(0xFFFAFAFA)
    override val brandBrandGrey100 = Color(0xFFF5F5F5)
    override val brandBrandGrey200 = Color(0xFFE5E5E5)
    override val brandBrandGrey300 = Color(0xFFD4D4D4)
    override val brandBrandGrey400 = Color(0xFFA1A1A1)
    override val brandBrandGrey500 = Color(0xFF737373)
    override val brandBrandGrey600 = Color(0xFF525252)
    override val brandBrandGrey700 = Color(0xFF404040)
    override val brandBrandGrey800 = Color(0xFF262626)
    override val brandBrandGrey900 = Color(0xFF171717)
    override val brandBrandGrey950 = Color(0xFF0A0A0A)
    /**
     * Purple steps 50 to 600 use the same literals as brandBrand50 to brandBrand600.
     */
    override val brandBrandPurple50 = Color(0xFFF2F7FF)
    override val brandBrandPurple100 = Color(0xFFE5EAFF)
    override val brandBrandPurple200 = Color(0xFFCFD8FF)
    override val brandBrandPurple300 = Color(0xFFAAB7FF)
    override val brandBrandPurple400 = Color(0xFF8894FF)
    override val brandBrandPurple500 = Color(0xFF6A6FFF)
    override val brandBrandPurple600 = Color(0xFF4B3FE3)
    override val brandBrandPurple700 = Color(0xFF2C2290)
    override val brandBrandPurple800 = Color(0xFF2C2290)
    override val brandBrandPurple900 = Color(0xFF1A1759)
    override val brandBrandPurple950 = Color(0xFF010109)
    /**
     * GreenGrey, NeutralGrey, BlueGrey and the colored scales below each have ten steps from 100
     * to 1000, lightest first.
     */
    override val brandGreenGrey100 = Color(0xFFF1F4F4)
    override val brandGreenGrey200 = Color(0xFFE0E6E6)
    override val brandGreenGrey300 = Color(0xFFCFD8D8)
    override val brandGreenGrey400 = Color(0xFFBFCACA)
    override val brandGreenGrey500 = Color(0xFFB0BABA)
    override val brandGreenGrey600 = Color(0xFFA0ABAB)
    override val brandGreenGrey700 = Color(0xFF808E8E)
    override val brandGreenGrey800 = Color(0xFF5E6E6E)
    override val brandGreenGrey900 = Color(0xFF404F4F)
    override val brandGreenGrey1000 = Color(0xFF212B2B)
    override val brandNeutralGrey100 = Color(0xFFF2F2F2)
    override val brandNeutralGrey200 = Color(0xFFE3E3E3)
    override val brandNeutralGrey300 = Color(0xFFD6D6D6)
    override val brandNeutralGrey400 = Color(0xFFC7C7C7)
    override val brandNeutralGrey500 = Color(0xFFBABABA)
    override val brandNeutralGrey600 = Color(0xFFABABAB)
    override val brandNeutralGrey700 = Color(0xFF8A8A8A)
    override val brandNeutralGrey800 = Color(0xFF686868)
    override val brandNeutralGrey900 = Color(0xFF474747)
    override val brandNeutralGrey1000 = Color(0xFF262626)
    /**
     * SandGrey defines only steps 100 and 500.
     */
    override val brandSandGrey100 = Color(0xFFF7F6F5)
    override val brandSandGrey500 = Color(0xFF8A8988)
    /**
     * queryTagTextBlue repeats the Blue900 literal, and queryTagBgBlue uses the Blue500 RGB at
     * alpha 0x2D.
     */
    override val brandBlue100 = Color(0xFFE5F3FF)
    override val brandBlue200 = Color(0xFFCCE6FF)
    override val brandBlue300 = Color(0xFFB2DAFF)
    override val brandBlue400 = Color(0xFF99CEFF)
    override val brandBlue500 = Color(0xFF80C1FF)
    override val brandBlue600 = Color(0xFF64B4FF)
    override val brandBlue700 = Color(0xFF3792E6)
    override val brandBlue800 = Color(0xFF1071CB)
    override val brandBlue900 = Color(0xFF054C8F)
    override val brandBlue1000 = Color(0xFF00284D)
    override val brandBlueGrey100 = Color(0xFFF1EFF4)
    override val brandBlueGrey200 = Color(0xFFE0E1E6)
    override val brandBlueGrey300 = Color(0xFFCFD3D8)
    override val brandBlueGrey400 = Color(0xFFBFC5CA)
    override val brandBlueGrey500 = Color(0xFFB0B5BA)
    override val brandBlueGrey600 = Color(0xFFA0A6AB)
    override val brandBlueGrey700 = Color(0xFF80898E)
    override val brandBlueGrey800 = Color(0xFF5E696E)
    override val brandBlueGrey900 = Color(0xFF404A4F)
    override val brandBlueGrey1000 = Color(0xFF21262B)
    override val brandPurple100 = Color(0xFFE8E5FF)
    override val brandPurple200 = Color(0xFFD2CCFF)
    override val brandPurple300 = Color(0xFFBBB2FF)
    /**
     * queryTagBgPurple uses this Purple400 RGB (A599FF) at alpha 0x2D, about 17.6%.
     */
    override val brandPurple400 = Color(0xFFA599FF)
    override val brandPurple500 = Color(0xFF8E80FF)
    override val brandPurple600 = Color(0xFF7864FF)
    override val brandPurple700 = Color(0xFF4C37E6)
    override val brandPurple800 = Color(0xFF2610CB)
    override val brandPurple900 = Color(0xFF15058F)
    override val brandPurple1000 = Color(0xFF09004D)
    override val brandRed100 = Color(0xFFFFE5E5)
    override val brandRed200 = Color(0xFFFFCCCC)
    override val brandRed300 = Color(0xFFFFB2B2)
    override val brandRed400 = Color(0xFFFF9999)
    override val brandRed500 = Color(0xFFFF8080)
    override val brandRed600 = Color(0xFFFF6464)
    override val brandRed700 = Color(0xFFE63737)
    override val brandRed800 = Color(0xFFCB1010)
    override val brandRed900 = Color(0xFF8F0505)
    override val brandRed1000 = Color(0xFF4D0000)
    override val brandYellow100 = Color(0xFFFFF6E5)
    override val brandYellow200 = Color(0xFFFFECCC)
    override val brandYellow300 = Color(0xFFFFE3B2)
    override val brandYellow400 = Color(0xFFFFDA99)
    override val brandYellow500 = Color(0xFFFFD080)
    override val brandYellow600 = Color(0xFFFFC864)
    override val brandYellow700 = Color(0xFFE6A637)
    override val brandYellow800 = Color(0xFFCB8710)
    override val brandYellow900 = Color(0xFF8F5C05)
    override val brandYellow1000 = Color(0xFF4D3000)

    // Accent colors
    override val accentAccentMagenta = Color(0xFFF53CFF)
    /**
     * Every accent color has alpha FF, so none of them mixes with the background.
     */
    override val accentAccentViolet = Color(0xFF9570FF)
    override val accentAccentBlue = Color(0xFF3F85FF)
    override val accentAccentSlate = Color(0xFF747E94)
    override val accentAccentTeal = Color(0xFF00B983)
    override val accentAccentCyan = Color(0xFF00B6F5)
    override val accentAccentSkill = Color(0xFFC6D0E5)
    override val accentAccentCoral = Color(0xFFFF6B45)
    override val accentAccentLime = Color(0xFF5FC000)
    override val accentAccentAmber = Color(0xFFF2A90C)

    // Viz
    override val vizVizSeriesIndigo = Color(0xFFB6A3FF)
    /**
     * The ten chart series hues are all opaque, so overlapping series paint over each other
     * instead of blending.
     */
    override val vizVizSeriesViolet = Color(0xFFB655FC)
    override val vizVizSeriesMint = Color(0xFF1DC981)
    override val vizVizSeriesSky = Color(0xFF22A5F7)
    override val vizVizSeriesSlate = Color(0xFF859EAD)
    override val vizVizSeriesLime = Color(0xFFA6EA39)
    override val vizVizSeriesAmber = Color(0xFFEDAA45)
    override val vizVizSeriesCoral = Color(0xFFF87454)
    override val vizVizSeriesTeal = Color(0xFF59E8E8)
    override val vizVizSeriesMagenta = Color(0xFFFB9DD7)
    override val vizVizUiChartTitle = Color(0xFF0A0A0A)
    override val vizVizUiChartSubtitle = Color(0xFF404040)
    /**
     * The chart axis has the same literal as borderBorderNeutralL2, a translucent gray.
     */
    override val vizVizUiChartAxis = Color(0x2D696969)
    override val vizVizUiChartTick = Color(0xFF404040)
    override val vizVizUiLegendValue = Color(0xFF0A0A0A)
    override val vizVizUiLegendLabel = Color(0xFF404040)
    /**
     * Chart and chart-tooltip backgrounds are opaque white, matching bgBgBaseDefault.
     */
    override val vizVizUiBgChart = Color(0xFFFFFFFF)
    override val vizVizUiBgTooltip = Color(0xFFFFFFFF)

    // Code
    override val codeCodeText = Color(0xFF17181A)
    /**
     * The code link color repeats statusPrimaryDefault.
     */
    override val codeCodeLink = Color(0xFF2F74FF)
    override val codeCodeInstruction = Color(0xFFB15EF2)
    override val codeCodeConstant = Color(0xFF175CE6)
    override val codeCodeAttribute = Color(0xFFC99100)
    override val codeCodeNumber = Color(0xFFE54595)
    override val codeCodeDoc = Color(0xFF8393A3)
    override val codeCodeFunction = Color(0xFFFF5D4D)
    override val codeCodeAction = Color(0xFF5F36B2)
    override val codeCodeParameter = Color(0xFF4DA621)
    override val codeCodeTag = Color(0xFFE24864)

    // Tabs / Titlebar
    override val specialBgtabsoverlay = Color(0x1EFFFFFF)
    /**
     * The grabber uses RGB 3C3C43 at alpha 0x4D = 77, about 30%. The tab overlay above it is white
     * at alpha 0x1E, about 11.8%.
     */
    override val titleBarGrabber = Color(0x4D3C3C43)
    /**
     * The title bar action background is white at alpha 0x99 = 153, which is 60% opacity.
     */
    override val titleBarActionBg = Color(0x99FFFFFF)
    /**
     * The shadow is black at alpha 0x0D = 13, about 5%, the same literal as
     * brainstormActionShadow.
     */
    override val titleBarShadow = Color(0x0D000000)

    // Custom dialog
    override val customDialogMessageText = Color(0xFF737373)
    /**
     * The dialog input and default button backgrounds repeat the bgBgBaseSecondary literal.
     */
    override val customDialogInputBg = Color(0xFFF5F5F5)
    override val customDialogBtnDefaultBg = Color(0xFFF5F5F5)

    // Context menu / query tags
    override val contextMenuShadow = Color(0x38000000)
    /**
     * The context menu shadow is black at alpha 0x38, about 22%. The grey tag background uses the
     * accentAccentSlate RGB (747E94) at alpha 0x1E.
     */
    override val queryTagBgGrey = Color(0x1E747E94)
    override val queryTagBgBlue = Color(0x2D80C1FF)
    override val queryTagBgPurple = Color(0x2DA599FF)
    override val queryTagBgDarkPurple = Color(0x5BAAB7FF)
    override val queryTagTextGrey = Color(0xFF0A0A0A)
    override val queryTagTextBlue = Color(0xFF054C8F)
    override val queryTagTextPurple = Color(0xFF4B3FE3)
    /**
     * The tag text colors are opaque: grey is near-black, blue is Blue900, and purple and dark
     * purple repeat brandBrand600 and brandBrand800.
     */
    override val queryTagTextDarkPurple = Color(0xFF2C2290)

    // AI chat
    override val chatUserBubbleGradient = Color(0xFFE3E2E1)

    // Brainstorm
    override val brainstormActionShadow = Color(0x0D000000)

    // Spec
    override val specColor = Color(0xFFD2CEE3)

    // Special
    override val specialBlack = Color(0xFF000000)
    override val specialWhite = Color(0xFFFFFFFF)
    /**
     * This value matches brandTraeGreen600 but is a separate Color.
     */
    override val specialTraeGreen = Color(0xFF0FDC78)
    /**
     * specialBalck holds the same opaque black literal as specialBlack.
     */
    override val specialBalck = Color(0xFF000000)
}
