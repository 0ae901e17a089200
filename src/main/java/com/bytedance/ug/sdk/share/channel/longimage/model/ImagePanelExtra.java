/*
 * Holds an optional secondary panel content for an image panel, read and replaced through a plain
 * getter and setter without validation.
 */
package com.bytedance.ug.sdk.share.channel.longimage.model;

import com.bytedance.ug.sdk.share.api.panel.PanelContent;

public class ImagePanelExtra {

    private PanelContent secondaryPanel;

    public PanelContent getSecondaryPanel() {
        return secondaryPanel;
    }

    public void setSecondaryPanel(PanelContent secondaryPanel) {
        this.secondaryPanel = secondaryPanel;
    }
}
