/*
 * Builds a centred, fixed-width card dialog with an image, an optional title, description and up
 * to two buttons, all set through the nested Builder. build() passes the Builder itself to the
 * private constructor, and onCreate then reads it in three steps: window setup, view lookup, then
 * populateData. Text and visibility are read once in onCreate. The click listeners and
 * dismissOnConfirmClick are read from the Builder only when a button is tapped. A title,
 * description or button whose text is null keeps whatever visibility the layout gives it.
 */
package com.bytedance.trae.conversation.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.trae.conversation.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 星巴克卡券弹窗
 * 适用场景：显示星巴克卡券信息
 */
public class StarbucksCardDialog extends Dialog {

    /**
     * Kept for the dialog's whole life, because the button handlers read listeners and flags from
     * it at click time.
     */
    private final Builder builder;
    private SimpleDraweeView ivCardImage;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView btnConfirm;
    private TextView btnCancel;

    /**
     * Private, so instances come only from Builder.build(); the theme is fixed here and cannot be
     * chosen through the Builder.
     */
    private StarbucksCardDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.Trae_StarbucksSheetStyle);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_starbucks_card);

        // Order matters: bindViews needs the layout set above, and populateData uses the fields
        // that bindViews fills.
        setupWindow();
        bindViews();
        populateData();
    }

    private void setupWindow() {
        Window window = getWindow();
        // With no window the dialog keeps the theme's default size, dim and background.
        if (window == null) return;

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        // Width is converted from dp; at density 2.75, 313 dp gives round(860.75) = 861 px.
        params.width = dpToPx(313);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.5f; // 50% 黑色蒙层

        // 设置背景模糊 (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Blur behind the window exists only from API 31, so older devices get just the dim;
            // 27 dp at density 2.75 is 74 px.
            window.setBackgroundBlurRadius(dpToPx(27));
        }

        // The edited params only take effect once written back here.
        window.setAttributes(params);
    }

    private void bindViews() {
        ivCardImage = findViewById(R.id.iv_card_image);
        tvTitle = findViewById(R.id.tv_title);
        tvDescription = findViewById(R.id.tv_description);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    private void populateData() {
        // 卡片图片
        ivCardImage.setImageURI(builder.imageUrl);

        // 标题
        if (builder.title != null) {
            tvTitle.setText(builder.title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        // 描述
        if (builder.description != null) {
            tvDescription.setText(builder.description);
            tvDescription.setVisibility(View.VISIBLE);
        }

        // 确认按钮（主要按钮）
        if (builder.confirmText != null) {
            btnConfirm.setText(builder.confirmText);
            btnConfirm.setVisibility(View.VISIBLE);
            // The listener runs before any dismiss; with dismissOnConfirmClick false the dialog
            // stays open and the caller must close it.
            btnConfirm.setOnClickListener(v -> {
                if (builder.onConfirmClickListener != null) {
                    builder.onConfirmClickListener.onClick(v);
                }
                if (builder.dismissOnConfirmClick) {
                    dismiss();
                }
            });
        }

        // 取消按钮（次要按钮）
        if (builder.cancelText != null) {
            btnCancel.setText(builder.cancelText);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(v -> {
                if (builder.onCancelClickListener != null) {
                    builder.onCancelClickListener.onClick(v);
                }
                // Unlike confirm, cancel always dismisses after its listener, with no flag to keep
                // the dialog open.
                dismiss();
            });
        }

        // 设置外部点击取消
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 27 dp × 2.75 = 74.25 → 74.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Builder 类
     */
    public static class Builder {
        private final Context context;
        private String imageUrl;
        private CharSequence title;
        private CharSequence description;
        private CharSequence confirmText;
        private View.OnClickListener onConfirmClickListener;
        /**
         * Defaults to true, so the confirm button closes the dialog unless this is switched off.
         */
        private boolean dismissOnConfirmClick = true;
        private CharSequence cancelText;
        private View.OnClickListener onCancelClickListener;
        private boolean canceledOnTouchOutside = true;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * 设置描述信息
         */
        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /**
         * 设置确认按钮（主要按钮）
         */
        public Builder setConfirmText(CharSequence text) {
            this.confirmText = text;
            return this;
        }

        /**
         * 设置确认点击监听
         */
        public Builder setOnConfirmClickListener(View.OnClickListener listener) {
            this.onConfirmClickListener = listener;
            return this;
        }

        /**
         * 设置确认点击后是否关闭弹窗
         */
        public Builder setDismissOnConfirmClick(boolean dismiss) {
            this.dismissOnConfirmClick = dismiss;
            return this;
        }

        /**
         * 设置取消按钮（次要按钮）
         */
        public Builder setCancelText(CharSequence text) {
            this.cancelText = text;
            return this;
        }

        /**
         * 设置取消点击监听
         */
        public Builder setOnCancelClickListener(View.OnClickListener listener) {
            this.onCancelClickListener = listener;
            return this;
        }

        /**
         * 设置是否点击外部可取消
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this Builder, so later listener changes on the
         * Builder reach the handlers of dialogs already built.
         */
        public StarbucksCardDialog build() {
            return new StarbucksCardDialog(context, this);
        }

        public StarbucksCardDialog show() {
            StarbucksCardDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
