/*
 * Connects the view-mode switch in the UI with the view model. selectGrid and selectList forward
 * to the handler installed by bind, and are dropped by the no-op default until bind runs. The view
 * model pushes changes back through update and updateModeSwitchVisible, which notify listeners
 * with the mode as its name string. A listener receives the current value as soon as it is
 * registered.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

class MySpaceViewModeController {
  private var selectionHandler: (MySpaceViewMode) -> Unit = {}
  private var modeChangedHandler: (String) -> Unit = {}
  private var modeSwitchVisibleChangedHandler: (Boolean) -> Unit = {}

  var currentMode: String = "Grid"
    private set

  var isModeSwitchVisible: Boolean = true
    private set

  fun selectGrid() {
    selectionHandler(MySpaceViewMode.Grid)
  }

  fun selectList() {
    selectionHandler(MySpaceViewMode.List)
  }

  fun setOnModeChanged(handler: (String) -> Unit) {
    modeChangedHandler = handler
    handler(currentMode)
  }

  fun setOnModeSwitchVisibleChanged(handler: (Boolean) -> Unit) {
    modeSwitchVisibleChangedHandler = handler
    handler(isModeSwitchVisible)
  }

  /**
   * Replays both current values to the registered listeners without changing them.
   */
  fun refresh() {
    modeChangedHandler(currentMode)
    modeSwitchVisibleChangedHandler(isModeSwitchVisible)
  }

  internal fun bind(handler: (MySpaceViewMode) -> Unit) {
    selectionHandler = handler
  }

  internal fun update(mode: MySpaceViewMode) {
    currentMode = mode.name
    modeChangedHandler(currentMode)
  }

  internal fun updateModeSwitchVisible(visible: Boolean) {
    // Repeated visibility values are not re-sent, whereas update always notifies.
    if (isModeSwitchVisible == visible) {
      return
    }
    isModeSwitchVisible = visible
    modeSwitchVisibleChangedHandler(visible)
  }
}
