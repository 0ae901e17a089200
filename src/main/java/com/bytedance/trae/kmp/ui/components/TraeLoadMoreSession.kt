/*
 * Lets each drag gesture request at most one next page at the bottom of a list. onDragStarted
 * records the first visible position and arms the session. onDragStopped either approves a load
 * right away or leaves a pending flag so later onScroll calls can judge the fling. onScroll
 * watches for backward movement and fires once the list has moved past the drag start while near
 * the end. The state resets once the pointer has lifted and scrolling has stopped.
 */
package com.bytedance.trae.kmp.ui.components

/**
 * 控制底部加载权限。
 *
 * 每次新的拖拽只能申请一个分页。
 */
internal class TraeLoadMoreSession {
    /**
     * Only onDragStarted sets this, so without a new drag neither onDragStopped nor onScroll can
     * approve a load.
     */
    private var armed = false
    private var pointerStopped = false
    private var waitingForFling = false
    private var movedBackward = false
    /**
     * Marks the gesture as spent, whether a page was requested or paging was found impossible.
     */
    private var triggered = false
    /**
     * reset leaves the drag start position untouched, and it is compared by index first, then by
     * offset.
     */
    private var dragStartIndex = 0
    private var dragStartOffset = 0

    fun onDragStarted(
        firstVisibleItemIndex: Int,
        firstVisibleItemScrollOffset: Int,
        isScrollInProgress: Boolean = false,
    ) {
        if (armed && isScrollInProgress) {
            // 上一段快速滚动还没有稳定到底部时，连续多指拖拽不重新解锁。
            // 否则用户可以滚出多页，但最终只配对一次滚动/指针停止事件。
            return
        }
        dragStartIndex = firstVisibleItemIndex
        dragStartOffset = firstVisibleItemScrollOffset
        armed = true
        pointerStopped = false
        waitingForFling = false
        movedBackward = false
        triggered = false
    }

    fun onDragStopped(snapshot: TraeLoadMoreSnapshot, draggedTowardEnd: Boolean = false): Boolean {
        pointerStopped = true
        val shouldLoad =
            armed &&
                !triggered &&
                !movedBackward &&
                snapshot.enabled &&
                snapshot.hasNextPage &&
                !snapshot.isLoadingNextPage &&
                snapshot.isNearEnd &&
                draggedTowardEnd
        if (shouldLoad) {
            triggered = true
        }
        // 朝底部拖拽但尚未贴底时，交给后续的滚动回调继续判断。
        waitingForFling =
            armed &&
                !triggered &&
                !movedBackward &&
                snapshot.enabled &&
                snapshot.hasNextPage &&
                !snapshot.isLoadingNextPage &&
                !snapshot.isNearEnd &&
                draggedTowardEnd
        // While the list still scrolls or a fling is pending, the state is kept so onScroll can
        // finish the gesture.
        if (!snapshot.isScrolling && !waitingForFling) {
            reset()
        }
        return shouldLoad
    }

    /**
     * For example, a drag starts at index 5, offset 40, and a scroll-forward snapshot at index 5,
     * offset 60 that is near the end returns true once, after which triggered blocks any repeat.
     */
    fun onScroll(snapshot: TraeLoadMoreSnapshot): Boolean {
        if (!snapshot.isScrolling) {
            if (pointerStopped && !waitingForFling) {
                reset()
            }
            return false
        }

        // Any moving frame clears the pending flag, so the next stopped frame resets the session.
        waitingForFling = false
        if (armed && !triggered) {
            // This stays true for the rest of the gesture once the list has gone above its start,
            // which blocks loading.
            movedBackward = movedBackward ||
                snapshot.firstVisibleItemIndex < dragStartIndex ||
                snapshot.firstVisibleItemIndex == dragStartIndex &&
                snapshot.firstVisibleItemScrollOffset < dragStartOffset
            if (!snapshot.enabled ||
                !snapshot.hasNextPage ||
                snapshot.isLoadingNextPage
            ) {
                triggered = true
            } else {
                val movedTowardEnd =
                    snapshot.scrolledForward &&
                        (snapshot.firstVisibleItemIndex > dragStartIndex ||
                            snapshot.firstVisibleItemIndex == dragStartIndex &&
                            snapshot.firstVisibleItemScrollOffset > dragStartOffset)
                if (movedTowardEnd && snapshot.isNearEnd) {
                    triggered = true
                    return true
                }
            }
        }
        return false
    }

    private fun reset() {
        armed = false
        pointerStopped = false
        waitingForFling = false
        movedBackward = false
        triggered = false
    }
}
