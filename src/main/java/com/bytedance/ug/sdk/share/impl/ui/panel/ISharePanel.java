/*
 * A panel receives its content, its item rows (the outer list holds rows, each inner list the
 * items of one row) and its tap callback in one initSharePanel call, and has its loading view
 * toggled through showLoadingView and dismissLoadingView.
 */
package com.bytedance.ug.sdk.share.impl.ui.panel;

import android.view.View;

import com.bytedance.ug.sdk.share.api.panel.IPanelItem;
import com.bytedance.ug.sdk.share.api.panel.PanelContent;

import java.util.List;

/**
 * A share panel the SDK fills with its content and item rows; item taps come back through the
 * callback.
 */
public interface ISharePanel {

    interface ISharePanelCallback {
        void onClick(View view, boolean dismissPanel, IPanelItem item);
    }

    void initSharePanel(PanelContent panelContent, List<List<IPanelItem>> panelItems, ISharePanelCallback callback);

    void showLoadingView();

    void dismissLoadingView();
}
