/*
 * A styled dialog whose title, message, up to two buttons and outside-touch behaviour all come
 * from an AccountDialogParams. That object has to be set through setDialogParams before the dialog
 * is first shown, because onCreate reads it directly. A button tap sets a flag before dismissing,
 * so dismiss runs the params' close listener only for other dismissals such as back or an outside
 * touch. show sizes the window to 73% of the screen width once the content has been built.
 */
package com.bytedance.sdk.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.sdk.account.R;

public class AccountTipsDialog extends Dialog {

    /**
     * Source of all content and callbacks. onCreate reads it directly; dismiss checks it for null
     * first.
     */
    private AccountDialogParams mDialogParams;

    /**
     * Set only by dismissByButtonClick and never reset, so after one button tap every later
     * dismiss on this instance also skips the close listener.
     */
    private boolean isAutoDismiss = false;

    public AccountTipsDialog(Context context) {
        // Applies the SDK's own dialog style; the other two constructors leave styling to the
        // caller.
        super(context, R.style.account_more_login_dialog_style);
    }

    public AccountTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public AccountTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setDialogParams(AccountDialogParams mDialogParams) {
        this.mDialogParams = mDialogParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.account_tips_dialog_content, null);
        TextView titleTv = dialogView.findViewById(R.id.tv_title);
        TextView messageTv = dialogView.findViewById(R.id.tv_message);
        View verticalDivider = dialogView.findViewById(R.id.vertical_divider);
        View clickItemPanel = dialogView.findViewById(R.id.click_item_layout);
        TextView negativeButtonTv = dialogView.findViewById(R.id.item_negative);
        TextView positiveButtonTv = dialogView.findViewById(R.id.item_positive);
        View horizontalDivider = dialogView.findViewById(R.id.horizontal_divider);

        int messageColor = getContext().getResources().getColor(R.color.account_main_text_color);
        int buttonPositiveColor = getContext().getResources().getColor(R.color.account_primary_color);
        // A null or empty title hides its view so that no blank gap remains; the message below is
        // handled the same way.
        if (TextUtils.isEmpty(mDialogParams.getTitle())) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(mDialogParams.getTitle());
            titleTv.setTextColor(messageColor);
        }

        if (TextUtils.isEmpty(mDialogParams.getMessage())) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setText(mDialogParams.getMessage());
            messageTv.setTextColor(messageColor);
        }
        // The first button is drawn as the negative item in the message colour, and the second as
        // the positive item in the primary colour.
        AccountButtonParams negativeButtonParams = mDialogParams.getFirstButton();
        AccountButtonParams positiveButtonParams = mDialogParams.getSecondButton();

        // Visibility is switched on only here, so a button without text keeps whatever visibility
        // the layout gives it.
        if (negativeButtonParams != null && !TextUtils.isEmpty(negativeButtonParams.getText())) {
            horizontalDivider.setVisibility(View.VISIBLE);
            negativeButtonTv.setVisibility(View.VISIBLE);
            negativeButtonTv.setText(negativeButtonParams.getText());
            negativeButtonTv.setTextColor(messageColor);
            final View.OnClickListener onClickListener = negativeButtonParams.getOnClickListener();
            negativeButtonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing before calling the caller's listener means that listener runs
                    // while the dialog is already closing, and the close listener is skipped.
                    dismissByButtonClick();
                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                }
            });
        }

        if (positiveButtonParams != null && !TextUtils.isEmpty(positiveButtonParams.getText())) {
            positiveButtonTv.setVisibility(View.VISIBLE);
            positiveButtonTv.setText(positiveButtonParams.getText());
            positiveButtonTv.setTextColor(buttonPositiveColor);
            final View.OnClickListener onClickListener = positiveButtonParams.getOnClickListener();
            positiveButtonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissByButtonClick();
                    if (onClickListener != null) {
                        onClickListener.onClick(view);
                    }
                }
            });
        }

        // When outside touches may close the dialog, such a cancel reaches dismiss with the flag
        // still false, so the close listener fires.
        this.setCanceledOnTouchOutside(mDialogParams.isOutSizeTouchCloseable());
        this.setContentView(dialogView);
    }

    @Override
    public void show() {
        // super.show() runs onCreate and sets the content first, so the setLayout below overrides
        // the size the theme would give.
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕宽、高用户亲自设置dialog 的大小
            // For example, a screen 1080 pixels wide gives (int) 788.4 = 788 pixels, and the
            // height wraps the content.
            int width = (int) (d.widthPixels * 0.73); //width为dialog占屏幕的宽度
            dialogWindow.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void dismissByButtonClick() {
        isAutoDismiss = true;
        this.dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dismissals caused by a button tap return here, so the button's own listener is not
        // followed by the close listener as well.
        if (isAutoDismiss) {
            return;
        }
        if (mDialogParams != null && mDialogParams.getOnDialogCloseListener() != null) {
            // The listener receives null as its View because no view started this close.
            mDialogParams.getOnDialogCloseListener().onClick(null);
        }
    }
}
