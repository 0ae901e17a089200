/*
 * Describes a screen's chrome, meaning its title, container and navigation level. It derives which
 * system navigation action sits on the leading or the trailing side.
 */
package com.bytedance.trae.kmp.ui.chrome

data class TraeChromeSpec(
    val title: TraeChromeTitle,
    val container: TraeContainer,
    val level: TraeNavigationLevel
) {
    /**
     * Wraps a bare text in a Plain title.
     */
    constructor(title: TraeUiText, container: TraeContainer, level: TraeNavigationLevel) : this(
        title = TraeChromeTitle.Plain(title),
        container = container,
        level = level
    )

    /**
     * Level is checked before container, so a Child inside a Sheet still gets a leading Back. Only
     * a Root Sheet gets a trailing Close, and a Root Page falls through to the else and gets a
     * leading Back.
     */
    val resolvedSystemNavigation: TraeResolvedSystemNavigation
        get() = when {
            level == TraeNavigationLevel.Child -> TraeResolvedSystemNavigation(
                leading = TraeSystemNavigationAction.Back
            )

            container == TraeContainer.Sheet -> TraeResolvedSystemNavigation(
                trailing = TraeSystemNavigationAction.Close
            )

            else -> TraeResolvedSystemNavigation(
                leading = TraeSystemNavigationAction.Back
            )
        }
}
