// Stands in for the maker's web container kit: the base of the holders.
package com.bytedance.android.anniex.container.holder

import android.os.Bundle
import com.bytedance.android.anniex.base.container.holder.IUIComponentHolder

abstract class UIComponentHolder : IUIComponentHolder {
    /** Notes in the page's arguments when it was opened. */
    protected fun markOpenTime(bundle: Bundle) {
        bundle.putLong("annie_x_open_time", System.currentTimeMillis())
    }
}
