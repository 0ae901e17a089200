// Stands in for the maker's web container kit: the flow and lite containers, which host the page as the plain ones do.
package com.bytedance.android.anniex.lite.container

import com.bytedance.android.anniex.base.builder.LitePageBuilder
import com.bytedance.android.anniex.base.builder.PageBuilder
import com.bytedance.android.anniex.base.builder.PopupBuilder
import com.bytedance.android.anniex.container.AnnieXPageContainer
import com.bytedance.android.anniex.container.AnnieXPopupContainer
import com.bytedance.android.anniex.container.AnnieXWebContainer

class AnnieXFlowPageContainer(builder: PageBuilder) : AnnieXPageContainer(builder)

class AnnieXFlowPopupContainer(builder: PopupBuilder) : AnnieXPopupContainer(builder)

class AnnieXLitePageContainer(builder: LitePageBuilder) : AnnieXWebContainer(builder.systemContext, builder.schema)
