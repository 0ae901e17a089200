package com.bytedance.praisedialoglib.callback;

/**
 * 评分弹窗相关回调
 */
public interface IPraiseDialogActionCallback {
    /**
     * 评分弹窗已经显示
     * @param callback 回调
     */
    void onPraiseDialogShow(IPraiseDialogCallback callback);
}
