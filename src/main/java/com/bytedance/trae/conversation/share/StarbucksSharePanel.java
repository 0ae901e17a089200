/*
 * Builds and shows a bottom-anchored share dialog that also serves as the share SDK's ISharePanel.
 * Builder collects a title, per-item click listeners and a dismiss flag; build() or show() creates
 * the dialog, and onCreate sets up the window, finds the views and wires click handlers that read
 * those Builder fields when a click happens. Each share item records its share type through
 * StarbucksTracker, runs the caller's listener and dismisses the panel when dismissOnItemClick is
 * set. initSharePanel stores the SDK's content, item rows and callback; the wechat handler and the
 * loading-view pair read them later, and the two loading-view methods share the cached
 * mProgressDialog.
 */
package com.bytedance.trae.conversation.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.trae.conversation.R;
import com.bytedance.trae.conversation.chat.starbucks.StarbucksTracker;
import com.bytedance.ug.sdk.share.api.panel.IPanelItem;
import com.bytedance.ug.sdk.share.api.panel.PanelContent;
import com.bytedance.ug.sdk.share.api.ui.IShareProgressView;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.ui.panel.ISharePanel;
import com.bytedance.ug.sdk.share.impl.utils.Logger;

import java.util.List;

public class StarbucksSharePanel extends SSDialog implements ISharePanel {
    protected int mDlgPortraitWidth;
    protected String mCancelText = "";
    protected TextView mCancelBtn;
    protected ViewGroup mRootView;
    protected PanelContent mPanelContent;
    protected Resources mResources;
    protected ViewGroup mPanelRowsView;
    protected IShareProgressView mProgressDialog;
    protected Window mWindow;
    private List<List<IPanelItem>> mPanelItemRows;
    private ISharePanelCallback mSharePanelCallback;

    private static String linkUrl;

    /**
     * The Builder itself is kept, not a copy of its fields, so the handlers read its listeners and
     * dismiss flag at click time; a setter called on it after build() still affects later clicks.
     */
    private final Builder builder;
    private TextView tvTitle;
    private ImageView ivClose;
    private LinearLayout shareItemWechat;
    private LinearLayout shareItemCopyLink;
    private LinearLayout shareItemSavePoster;

    /**
     * The value is held in a static field, so it is shared by every panel instance rather than set
     * per dialog.
     */
    public static void setLinkUrl(String linkUrl) {
        StarbucksSharePanel.linkUrl = linkUrl;
    }

    /**
     * Private, so instances come only from Builder.build() or Builder.show().
     */
    private StarbucksSharePanel(Activity activity, Builder builder) {
        super(activity, R.style.Trae_StarbucksSharePanelStyle);
        this.builder = builder;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_starbucks_share_panel);
        setCanceledOnTouchOutside(true);
        // Views are bound before populateData because populateData dereferences each of them; a
        // view id missing from the layout leaves its field null and fails there.
        setupWindow();
        bindViews();
        populateData();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The transparent drawable removes the default dialog background, so only the layout's own
        // drawing is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and content height with bottom gravity make the dialog a strip along the
        // bottom edge; dimAmount 0.5 darkens the content behind it halfway on the 0 to 1 scale.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    private void bindViews() {
        tvTitle = findViewById(R.id.tv_share_title);
        ivClose = findViewById(R.id.iv_share_close);
        shareItemWechat = findViewById(R.id.share_item_wechat);
        shareItemCopyLink = findViewById(R.id.share_item_copy_link);
        shareItemSavePoster = findViewById(R.id.share_item_save_poster);
    }

    private void populateData() {
        // With no title set, the text from the layout is left as is.
        if (builder.title != null) {
            tvTitle.setText(builder.title);
        }

        // The caller's close listener runs before dismiss, so it still sees the dialog showing.
        ivClose.setOnClickListener(view -> {
            if (builder.onCloseClickListener != null) {
                builder.onCloseClickListener.onClick(view);
            }
            dismiss();
        });

        // Order on click: track the share type, run the caller's listener, pass the SDK item to
        // the SDK callback, then dismiss if the flag is set.
        shareItemWechat.setOnClickListener(view -> {
            StarbucksTracker.trackShareTypeSelect("wechat");
            if (builder.onWechatClickListener != null) {
                builder.onWechatClickListener.onClick(view);
            }
            // Skipped when initSharePanel has not run; otherwise relies on a first row of at least
            // two items. The second item of that row is passed to the SDK callback after the
            // caller's listener.
            if (mSharePanelCallback != null && mPanelItemRows != null) {
                mSharePanelCallback.onClick(view, true,mPanelItemRows.get(0).get(1));
            }
            if (builder.dismissOnItemClick) {
                dismiss();
            }
        });

        shareItemCopyLink.setOnClickListener(view -> {
            StarbucksTracker.trackShareTypeSelect("copy_link");
            // setPrimaryClip replaces whatever the clipboard held; "text" is only the clip's
            // label.
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is a fixed string and does not depend on the Builder or on the SDK
            // panel content.
            String text = "【TRAE 请你喝咖啡】https://share.example/h5/events/solo-starbucks?utm_medium=sharelink";
            cmb.setPrimaryClip(ClipData.newPlainText("text", text));
            // The toast and clipboard write happen before the caller's listener, so the listener
            // runs after the copy has already been made.
            Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
            if (builder.onCopyLinkClickListener != null) {
                builder.onCopyLinkClickListener.onClick(view);
            }
            if (builder.dismissOnItemClick) {
                dismiss();
            }
        });

        shareItemSavePoster.setOnClickListener(view -> {
            StarbucksTracker.trackShareTypeSelect("save_image");
            // This click only opens the poster dialog; the caller's save-poster listener runs
            // later, when save is pressed inside that dialog, and receives that dialog's view.
            new StarbucksShareImageDialog.Builder(mContext)
                    .setOnSaveClickListener(saveView ->{
                        if (builder.onSavePosterClickListener != null) {
                            builder.onSavePosterClickListener.onClick(saveView);
                        }
                    }).show();
            // The poster dialog is shown before this panel is dismissed.
            if (builder.dismissOnItemClick) {
                dismiss();
            }
        });
    }

    @Override
    public void initSharePanel(PanelContent panelContent, List<List<IPanelItem>> panelItems, ISharePanelCallback callback) {
        // Replaces the dialog's context with the activity from the SDK content; mResources is
        // derived from that activity.
        mContext = panelContent.getActivity();
        mResources = mContext.getResources();
        mPanelContent = panelContent;
        // mCancelText keeps its empty default unless the SDK supplies non-empty cancel text.
        if (mPanelContent != null && !TextUtils.isEmpty(panelContent.getCancelText())) {
            mCancelText = panelContent.getCancelText();
        }
        mPanelItemRows = panelItems;
        mSharePanelCallback = callback;
    }

    @Override
    public void showLoadingView() {
        // The progress view is chosen once and cached: first the one carried by the share content,
        // then the global one from ShareConfigManager if the first is absent.
        if (mProgressDialog == null) {
            if (mPanelContent.getShareContent() != null) {
                mProgressDialog = mPanelContent.getShareContent().getShareProgressView();
            }
            if (mProgressDialog == null) {
                mProgressDialog = ShareConfigManager.getInstance().getShareProgressView(mContext);
            }
        }
        // Skips show when the view is already visible, so repeated calls do not show it twice.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void dismissLoadingView() {
        // A failure while dismissing is only logged; the finally block still clears the cache so
        // the next showLoadingView picks a progress view again.
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        } finally {
            mProgressDialog = null;
        }
    }

    /**
     * Fluent configuration for the panel; every setter returns the same Builder so calls can be
     * chained.
     */
    public static class Builder {
        private final Activity activity;
        private CharSequence title;
        /**
         * Defaults to true, so each share item closes the panel unless the caller turns this off.
         */
        private boolean dismissOnItemClick = true;
        private View.OnClickListener onCloseClickListener;
        private View.OnClickListener onWechatClickListener;
        private View.OnClickListener onCopyLinkClickListener;
        private View.OnClickListener onSavePosterClickListener;
        public Builder(Activity activity) {
            this.activity = activity;
        }
        public StarbucksSharePanel.Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public StarbucksSharePanel.Builder setOnCloseClickListener(View.OnClickListener listener) {
            this.onCloseClickListener = listener;
            return this;
        }

        public StarbucksSharePanel.Builder setOnWechatClickListener(View.OnClickListener listener) {
            this.onWechatClickListener = listener;
            return this;
        }

        public StarbucksSharePanel.Builder setOnCopyLinkClickListener(View.OnClickListener listener) {
            this.onCopyLinkClickListener = listener;
            return this;
        }

        public StarbucksSharePanel.Builder setOnSavePosterClickListener(View.OnClickListener listener) {
            this.onSavePosterClickListener = listener;
            return this;
        }
        public StarbucksSharePanel.Builder setDismissOnItemClick(boolean dismissOnItemClick) {
            this.dismissOnItemClick = dismissOnItemClick;
            return this;
        }
        public StarbucksSharePanel build() {
            return new StarbucksSharePanel(activity, this);
        }
        /**
         * Creates a new panel on each call and shows it; calling it twice yields two separate
         * dialogs.
         */
        public StarbucksSharePanel show() {
            StarbucksSharePanel sharePanel = build();
            sharePanel.show();
            return sharePanel;
        }
    }
}
