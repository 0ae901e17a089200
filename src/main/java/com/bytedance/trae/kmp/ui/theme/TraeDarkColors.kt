/*
 * Supplies one fixed dark palette of Compose colors by overriding properties of its base class
 * with literal ARGB values, mostly near-black surfaces and light foregrounds. Callers read the
 * fields through the base type, so any code that accepts that type can receive this object without
 * knowing which palette it holds. Nothing here is computed or shared between fields. Each value is
 * written out on its own, even where it repeats another, so changing one token never changes any
 * other.
 */
package com.bytedance.trae.kmp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * As a Kotlin object there is a single instance, and its vals are assigned once when the object is
 * first initialized and are read-only after that. Each override replaces a member of the base
 * class, which must be open or abstract there. If an abstract member is added to the base class,
 * this object stops compiling until it overrides that member too.
 */
object TraeDarkColors : TraeColors() {
    /**
     * Compose reads every literal here as 0xAARRGGBB, with the top byte as alpha. Literals from
     * 0x80000000 up do not fit an Int, so they are Long and go to Color(Long). Smaller ones such
     * as 0x0AD5D5D5 stay Int and go to Color(Int). Both overloads read the same ARGB layout, so
     * the result is the same. Within each ramp the shade darkens as the step number rises:
     * brandBlue100 is 0xE5F3FF and brandBlue1000 is 0x00284D.
     */
    override val brandBlue100 = Color(0xFFE5F3FF)
    override val brandBlue1000 = Color(0xFF00284D)
    override val brandBlue200 = Color(0xFFCCE6FF)
    override val brandBlue300 = Color(0xFFB2DAFF)
    override val brandBlue400 = Color(0xFF99CEFF)
    override val brandBlue500 = Color(0xFF80C1FF)
    override val brandBlue600 = Color(0xFF64B4FF)
    override val brandBlue700 = Color(0xFF3792E6)
    override val brandBlue800 = Color(0xFF1071CB)
    override val brandBlue900 = Color(0xFF054C8F)
    /**
     * The blue-grey ramp runs from 0xF1EFF4 at 100 to 0x21262B at 1000. Steps are declared in
     * string order rather than numeric order (1000 follows 100), which has no effect because each
     * val stands alone.
     */
    override val brandBlueGrey100 = Color(0xFFF1EFF4)
    override val brandBlueGrey1000 = Color(0xFF21262B)
    override val brandBlueGrey200 = Color(0xFFE0E1E6)
    override val brandBlueGrey300 = Color(0xFFCFD3D8)
    override val brandBlueGrey400 = Color(0xFFBFC5CA)
    override val brandBlueGrey500 = Color(0xFFB0B5BA)
    override val brandBlueGrey600 = Color(0xFFA0A6AB)
    override val brandBlueGrey700 = Color(0xFF80898E)
    override val brandBlueGrey800 = Color(0xFF5E696E)
    override val brandBlueGrey900 = Color(0xFF404A4F)
    /**
     * This ramp has steps 50 and 950 as well as 100 to 900. Step 50 is the lightest (0xF2F7FF) and
     * 950 is almost black (0x010109). Several tokens below copy these literals rather than
     * referring to them: bgBgBrand, borderBorderBrand and textTextBrand all hold the 500 value
     * 0x6A6FFF. A change here therefore has to be repeated there by hand.
     */
    override val brandBrand100 = Color(0xFFE5EAFF)
    override val brandBrand200 = Color(0xFFCFD8FF)
    override val brandBrand300 = Color(0xFFAAB7FF)
    override val brandBrand400 = Color(0xFF8894FF)
    override val brandBrand50 = Color(0xFFF2F7FF)
    override val brandBrand500 = Color(0xFF6A6FFF)
    override val brandBrand600 = Color(0xFF4B3FE3)
    override val brandBrand700 = Color(0xFF3F31C6)
    override val brandBrand800 = Color(0xFF2C2290)
    override val brandBrand900 = Color(0xFF1A1759)
    override val brandBrand950 = Color(0xFF010109)
    /**
     * These are pure greys with equal R, G and B channels. The base background tokens further down
     * hold three of these literals: bgBgBaseDefault matches 950, bgBgBaseSecondary matches 900 and
     * bgBgBaseTertiary matches 800.
     */
    override val brandBrandGrey100 = Color(0xFFF5F5F5)
    override val brandBrandGrey200 = Color(0xFFE5E5E5)
    override val brandBrandGrey300 = Color(0xFFD4D4D4)
    override val brandBrandGrey400 = Color(0xFFA1A1A1)
    override val brandBrandGrey50 = Color(0xFFFAFAFA)
    override val brandBrandGrey500 = Color(0xFF737373)
    override val brandBrandGrey600 = Color(0xFF525252)
    override val brandBrandGrey700 = Color(0xFF404040)
    override val brandBrandGrey800 = Color(0xFF262626)
    override val brandBrandGrey900 = Color(0xFF171717)
    override val brandBrandGrey950 = Color(0xFF0A0A0A)
    override val brandBrandPurple100 = Color(0xFFE5EAFF)
    override val brandBrandPurple200 = Color(0xFFCFD8FF)
    override val brandBrandPurple300 = Color(0xFFAAB7FF)
    override val brandBrandPurple400 = Color(0xFF8894FF)
    override val brandBrandPurple50 = Color(0xFFF2F7FF)
    override val brandBrandPurple500 = Color(0xFF6A6FFF)
    override val brandBrandPurple600 = Color(0xFF4B3FE3)
    override val brandBrandPurple700 = Color(0xFF2C2290)
    override val brandBrandPurple800 = Color(0xFF2C2290)
    override val brandBrandPurple900 = Color(0xFF1A1759)
    override val brandBrandPurple950 = Color(0xFF010109)
    /**
     * This grey carries a slight tint: G and B are equal and sit above R, for example 0xF1F4F4 at
     * step 100.
     */
    override val brandGreenGrey100 = Color(0xFFF1F4F4)
    override val brandGreenGrey1000 = Color(0xFF212B2B)
    override val brandGreenGrey200 = Color(0xFFE0E6E6)
    override val brandGreenGrey300 = Color(0xFFCFD8D8)
    override val brandGreenGrey400 = Color(0xFFBFCACA)
    override val brandGreenGrey500 = Color(0xFFB0BABA)
    override val brandGreenGrey600 = Color(0xFFA0ABAB)
    override val brandGreenGrey700 = Color(0xFF808E8E)
    override val brandGreenGrey800 = Color(0xFF5E6E6E)
    override val brandGreenGrey900 = Color(0xFF404F4F)
    /**
     * This grey ramp uses steps 100 to 1000, while brandBrandGrey above uses 50 to 950. Callers
     * must use the step names each ramp actually has.
     */
    override val brandNeutralGrey100 = Color(0xFFF2F2F2)
    override val brandNeutralGrey1000 = Color(0xFF262626)
    override val brandNeutralGrey200 = Color(0xFFE3E3E3)
    override val brandNeutralGrey300 = Color(0xFFD6D6D6)
    override val brandNeutralGrey400 = Color(0xFFC7C7C7)
    override val brandNeutralGrey500 = Color(0xFFBABABA)
    override val brandNeutralGrey600 = Color(0xFFABABAB)
    override val brandNeutralGrey700 = Color(0xFF8A8A8A)
    override val brandNeutralGrey800 = Color(0xFF686868)
    override val brandNeutralGrey900 = Color(0xFF474747)
    override val brandPurple100 = Color(0xFFE8E5FF)
    override val brandPurple1000 = Color(0xFF09004D)
    override val brandPurple200 = Color(0xFFD2CCFF)
    override val brandPurple300 = Color(0xFFBBB2FF)
    override val brandPurple400 = Color(0xFFA599FF)
    override val brandPurple500 = Color(0xFF8E80FF)
    override val brandPurple600 = Color(0xFF7864FF)
    override val brandPurple700 = Color(0xFF4C37E6)
    override val brandPurple800 = Color(0xFF2610CB)
    override val brandPurple900 = Color(0xFF15058F)
    override val brandRed100 = Color(0xFFFFE5E5)
    override val brandRed1000 = Color(0xFF4D0000)
    override val brandRed200 = Color(0xFFFFCCCC)
    override val brandRed300 = Color(0xFFFFB2B2)
    override val brandRed400 = Color(0xFFFF9999)
    override val brandRed500 = Color(0xFFFF8080)
    override val brandRed600 = Color(0xFFFF6464)
    override val brandRed700 = Color(0xFFE63737)
    override val brandRed800 = Color(0xFFCB1010)
    override val brandRed900 = Color(0xFF8F0505)
    /**
     * Only steps 100 and 500 exist for this ramp.
     */
    override val brandSandGrey100 = Color(0xFFF7F6F5)
    override val brandSandGrey500 = Color(0xFF8A8988)
    override val brandTraeGreen100 = Color(0xFFE5FFF2)
    override val brandTraeGreen1000 = Color(0xFF004D26)
    override val brandTraeGreen200 = Color(0xFFB4FDD9)
    override val brandTraeGreen300 = Color(0xFF85FABF)
    override val brandTraeGreen400 = Color(0xFF5CF5A8)
    override val brandTraeGreen500 = Color(0xFF32F08C)
    override val brandTraeGreen600 = Color(0xFF0FDC78)
    override val brandTraeGreen700 = Color(0xFF0AB861)
    override val brandTraeGreen800 = Color(0xFF05994F)
    override val brandTraeGreen900 = Color(0xFF02743B)
    override val brandYellow100 = Color(0xFFFFF6E5)
    override val brandYellow1000 = Color(0xFF4D3000)
    override val brandYellow200 = Color(0xFFFFECCC)
    override val brandYellow300 = Color(0xFFFFE3B2)
    override val brandYellow400 = Color(0xFFFFDA99)
    override val brandYellow500 = Color(0xFFFFD080)
    override val brandYellow600 = Color(0xFFFFC864)
    override val brandYellow700 = Color(0xFFE6A637)
    override val brandYellow800 = Color(0xFFCB8710)
    override val brandYellow900 = Color(0xFF8F5C05)
    /**
     * Opaque background tokens are solid fills. Those with alpha below 0xFF are blended onto
     * whatever lies beneath, so their final shade depends on the surface under them.
     */
    override val bgBgBaseDefault = Color(0xFF0A0A0A)
    override val bgBgBaseSecondary = Color(0xFF171717)
    override val bgBgBaseTertiary = Color(0xFF262626)
    override val bgBgBrand = Color(0xFF6A6FFF)
    override val bgBgBrandActive = Color(0xFF4B3FE3)
    /**
     * Alpha 0x59 is 89 of 255, about 35%, over the same RGB as bgBgBrandActive (0x4B3FE3). The
     * result is a faded version of the active fill.
     */
    override val bgBgBrandDisabled = Color(0x594B3FE3)
    override val bgBgBrandHover = Color(0xFF6A6FFF)
    /**
     * Alpha 0x28 is 40 of 255, about 16%, over the 0x6A6FFF RGB. queryTagBgDarkPurple below holds
     * the identical literal.
     */
    override val bgBgBrandPopup = Color(0x286A6FFF)
    /**
     * Card and overlay tints share one grey RGB, 0xD5D5D5, and differ only in alpha. Worked
     * example: alpha 0x0A (10) drawn with source-over blending on bgBgBaseDefault 0x0A0A0A gives
     * each channel 213*10/255 + 10*245/255 ≈ 8.4 + 9.6 ≈ 18, about 0x121212.
     */
    override val bgBgCard = Color(0x0AD5D5D5)
    override val bgBgInvert = Color(0xFFE5E5E5)
    override val bgBgInvertActive = Color(0xFFF5F5F5)
    override val bgBgInvertDisabled = Color(0x1ED5D5D5)
    override val bgBgMenu = Color(0xFF171717)
    /**
     * Overlay alpha rises from 0x0A to 0x0F, 0x14 and 0x1E (10, 15, 20 and 30 of 255), so L1 is
     * the faintest and L4 the strongest. L4 holds the same literal as bgBgInvertDisabled.
     */
    override val bgBgOverlayL1 = Color(0x0AD5D5D5)
    override val bgBgOverlayL2 = Color(0x0FD5D5D5)
    override val bgBgOverlayL3 = Color(0x14D5D5D5)
    override val bgBgOverlayL4 = Color(0x1ED5D5D5)
    override val bgBgTooltip = Color(0xFF0A0A0A)
    override val bgBgWhite = Color(0xFFFFFFFF)
    override val borderBorderBrand = Color(0xFF6A6FFF)
    override val borderBorderContrast = Color(0xFFFFFFFF)
    /**
     * Neutral borders use 0xE8E8E8 at alpha 0x19, 0x28 and 0x33, which are 25, 40 and 51 of 255,
     * or about 10%, 16% and 20%.
     */
    override val borderBorderNeutralL1 = Color(0x19E8E8E8)
    override val borderBorderNeutralL2 = Color(0x28E8E8E8)
    override val borderBorderNeutralL3 = Color(0x33E8E8E8)
    override val chatUserBubbleGradient = Color(0xFF1C1D1B)
    /**
     * Every code syntax color is opaque (alpha 0xFF), so text colors do not change with the
     * background behind them.
     */
    override val codeCodeAction = Color(0xFFB38CFF)
    override val codeCodeAttribute = Color(0xFFDED47E)
    override val codeCodeConstant = Color(0xFF80BBFF)
    override val codeCodeDoc = Color(0xFF7F838C)
    override val codeCodeFunction = Color(0xFFF29D79)
    override val codeCodeInstruction = Color(0xFFF0D8FF)
    override val codeCodeLink = Color(0xFF3C7EFF)
    override val codeCodeNumber = Color(0xFFF48CCA)
    override val codeCodeParameter = Color(0xFF82D99F)
    override val codeCodeTag = Color(0xFFF2858C)
    override val codeCodeText = Color(0xFFE0E3EE)
    /**
     * Shadows are black with low alpha. Here and in titleBarShadow the alpha is 0x0D, which is 13
     * of 255 or about 5%. For contextMenuShadow it is 0x38, which is 56 of 255 or about 22%.
     */
    override val brainstormActionShadow = Color(0x0D000000)
    override val contextMenuShadow = Color(0x38000000)
    override val customDialogBtnDefaultBg = Color(0xFF171717)
    override val customDialogInputBg = Color(0xFF171717)
    override val customDialogMessageText = Color(0xFF737373)
    /**
     * Most icon tokens hold the same literals as the text tokens of the same state: brand, brand
     * active, default, default active, disabled, secondary and tertiary. Changing one side leaves
     * the other as it was.
     */
    override val iconIconBrand = Color(0xFF6A6FFF)
    override val iconIconBrandActive = Color(0xFF4B3FE3)
    override val iconIconDefault = Color(0xFFE5E5E5)
    override val iconIconDefaultActive = Color(0xFFFAFAFA)
    override val iconIconDisabled = Color(0xFF525252)
    /**
     * On-accent and on-brand icons are 0x0A0A0A, while the matching text tokens use 0x171717.
     * iconIconSecondaryActive is 0xA1A1A1, while textTextSecondaryActive is 0xE5E5E5. The two sets
     * differ at these points.
     */
    override val iconIconOnaccent = Color(0xFF0A0A0A)
    override val iconIconOnbrand = Color(0xFF0A0A0A)
    override val iconIconSecondary = Color(0xFF737373)
    override val iconIconSecondaryActive = Color(0xFFA1A1A1)
    override val iconIconTertiary = Color(0xFF737373)
    override val iconIconWhite = Color(0xFFFFFFFF)
    /**
     * Tag backgrounds are translucent, with alpha 0x23 to 0x2D (35 to 45 of 255), and each has an
     * opaque text color below. For example, the blue background uses the brandBlue500 RGB
     * 0x80C1FF, and its text uses brandBlue600, 0x64B4FF.
     */
    override val queryTagBgBlue = Color(0x2380C1FF)
    override val queryTagBgDarkPurple = Color(0x286A6FFF)
    override val queryTagBgGrey = Color(0x2D747E94)
    override val queryTagBgPurple = Color(0x28A599FF)
    override val queryTagTextBlue = Color(0xFF64B4FF)
    override val queryTagTextDarkPurple = Color(0xFF8894FF)
    override val queryTagTextGrey = Color(0xFFE5E5E5)
    override val queryTagTextPurple = Color(0xFFAAB7FF)
    override val specColor = Color(0xFFD2CEE3)
    override val specialBalck = Color(0xFF000000)
    override val specialBgtabsoverlay = Color(0x33000000)
    override val specialBlack = Color(0xFF000000)
    /**
     * This holds the same literal as step 600 of the green ramp above, 0x0FDC78.
     */
    override val specialTraeGreen = Color(0xFF0FDC78)
    override val specialWhite = Color(0xFFFFFFFF)
    /**
     * Each status group has an opaque default and opaque active or hover shades. Its surfaces L1
     * to L3 sit at alpha 0x28 or 0x2D, 0x47 and 0x5B, which is about 16 to 18%, 28% and 36%. Alert
     * and warning surfaces reuse their default RGB. Error, primary and success surfaces use a
     * different RGB, for example 0xF64646 against the error default 0xF65A5A.
     */
    override val statusAlertActive = Color(0xFFAB8820)
    override val statusAlertDefault = Color(0xFFD29D00)
    override val statusAlertSurfaceL1 = Color(0x28D29D00)
    override val statusAlertSurfaceL2 = Color(0x47D29D00)
    override val statusAlertSurfaceL3 = Color(0x5BD29D00)
    override val statusErrorActive = Color(0xFFB33636)
    override val statusErrorDefault = Color(0xFFF65A5A)
    override val statusErrorHover = Color(0xFFF86262)
    override val statusErrorSurfaceL1 = Color(0x2DF64646)
    override val statusErrorSurfaceL2 = Color(0x47F64646)
    override val statusErrorSurfaceL3 = Color(0x5BF64646)
    /**
     * Info defines only a default and one surface level.
     */
    override val statusInfoDefault = Color(0xFF5B9AFF)
    override val statusInfoSurfaceL1 = Color(0x282F74FF)
    override val statusPrimaryActive = Color(0xFF1759DD)
    override val statusPrimaryDefault = Color(0xFF387BFF)
    override val statusPrimaryHover = Color(0xFF4C88FF)
    override val statusPrimarySurfaceL1 = Color(0x2D3579FF)
    override val statusPrimarySurfaceL2 = Color(0x2D3579FF)
    override val statusPrimarySurfaceL3 = Color(0x5B3579FF)
    override val statusSuccessActive = Color(0xFF27B082)
    override val statusSuccessDefault = Color(0xFF33C192)
    override val statusSuccessHover = Color(0xFF5ED4AD)
    override val statusSuccessSurfaceL1 = Color(0x2D00A56E)
    override val statusSuccessSurfaceL2 = Color(0x4700A56E)
    override val statusSuccessSurfaceL3 = Color(0x5B00A56E)
    override val statusWarningActive = Color(0xFFB46510)
    override val statusWarningDefault = Color(0xFFD27E24)
    override val statusWarningSurfaceL1 = Color(0x28D27E24)
    override val statusWarningSurfaceL2 = Color(0x47D27E24)
    override val statusWarningSurfaceL3 = Color(0x5BD27E24)
    /**
     * textTextSecondaryActive holds the same value as textTextDefault (0xE5E5E5), and
     * textTextTertiary holds the same value as textTextSecondary (0x737373).
     */
    override val textTextBrand = Color(0xFF6A6FFF)
    override val textTextBrandActive = Color(0xFF4B3FE3)
    override val textTextDefault = Color(0xFFE5E5E5)
    override val textTextDefaultActive = Color(0xFFFAFAFA)
    override val textTextDisabled = Color(0xFF525252)
    override val textTextOnaccent = Color(0xFF171717)
    override val textTextOnbrand = Color(0xFF171717)
    override val textTextSecondary = Color(0xFF737373)
    override val textTextSecondaryActive = Color(0xFFE5E5E5)
    override val textTextTertiary = Color(0xFF737373)
    override val textTextWhite = Color(0xFFFFFFFF)
    /**
     * The action background is 0x171717 at alpha 0x99, which is 153 of 255 or 60%. The grabber is
     * white at alpha 0x4D, which is 77 of 255 or about 30%.
     */
    override val titleBarActionBg = Color(0x99171717)
    override val titleBarGrabber = Color(0x4DFFFFFF)
    override val titleBarShadow = Color(0x0D000000)
    /**
     * Accent colors are all opaque and none repeats another literal in this object.
     */
    override val accentAccentAmber = Color(0xFFDCB364)
    override val accentAccentBlue = Color(0xFF7BB8FF)
    override val accentAccentCoral = Color(0xFFFF9392)
    override val accentAccentCyan = Color(0xFF04CBE5)
    override val accentAccentLime = Color(0xFF8ACB3A)
    override val accentAccentMagenta = Color(0xFFEC93FF)
    override val accentAccentSkill = Color(0xFFC6D0E5)
    override val accentAccentSlate = Color(0xFFAFB9CF)
    override val accentAccentTeal = Color(0xFF2DD288)
    override val accentAccentViolet = Color(0xFFBFA5FF)
    /**
     * There are ten series colors, each an opaque RGB distinct from the others.
     */
    override val vizVizSeriesAmber = Color(0xFFEDAA45)
    override val vizVizSeriesCoral = Color(0xFFF87454)
    override val vizVizSeriesIndigo = Color(0xFFB6A3FF)
    override val vizVizSeriesLime = Color(0xFFA6EA39)
    override val vizVizSeriesMagenta = Color(0xFFFB9DD7)
    override val vizVizSeriesMint = Color(0xFF1DC981)
    override val vizVizSeriesSky = Color(0xFF22A5F7)
    override val vizVizSeriesSlate = Color(0xFF859EAD)
    override val vizVizSeriesTeal = Color(0xFF78F2F2)
    override val vizVizSeriesViolet = Color(0xFFB655FC)
    /**
     * Chart chrome copies base literals. The chart background matches bgBgBaseSecondary and the
     * tooltip matches bgBgTooltip. Title and legend value match textTextDefault, and subtitle,
     * tick and legend label match textTextSecondary.
     */
    override val vizVizUiBgChart = Color(0xFF171717)
    override val vizVizUiBgTooltip = Color(0xFF0A0A0A)
    /**
     * This holds the same literal as borderBorderNeutralL2, 0xE8E8E8 at alpha 0x28.
     */
    override val vizVizUiChartAxis = Color(0x28E8E8E8)
    override val vizVizUiChartSubtitle = Color(0xFF737373)
    override val vizVizUiChartTick = Color(0xFF737373)
    override val vizVizUiChartTitle = Color(0xFFE5E5E5)
    override val vizVizUiLegendLabel = Color(0xFF737373)
    override val vizVizUiLegendValue = Color(0xFFE5E5E5)
}
