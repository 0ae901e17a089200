/*
 * Builds a centred, fixed-width poster dialog with a close button and a save-to-album button. The
 * poster URL does not come from the Builder: populateData and saveImageToGallery each read it from
 * the repository singleton's cached activity data. With nothing cached, no poster is set and
 * saving ends in a toast. A save tap first logs a tracking event. On API 28 and below it may then
 * go through a rationale dialog and a storage permission request. saveImageToGalleryAndCallback
 * then starts an asynchronous fetch of the decoded image and writes a copy, through MediaStore on
 * API 29+ or as a file in the public Pictures folder on older versions. Results are reported by
 * toasts posted to the main thread.
 */
package com.bytedance.trae.conversation.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bytedance.trae.common.widget.PermissionRationaleDialog;
import com.bytedance.trae.conversation.R;
import com.bytedance.trae.conversation.chat.starbucks.StarbucksTracker;
import com.bytedance.trae.conversation.network.GetStarbucksActivityData;
import com.bytedance.trae.conversation.network.StarbucksRepository;
import com.bytedance.trae.conversation.products.PermissionService;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 星巴克分享图片弹窗
 * 适用场景：显示分享图片，用户可保存到相册
 */
public class StarbucksShareImageDialog extends SSDialog {

    /**
     * Kept for the dialog's whole life, because the click handlers read its listeners and flags
     * only when tapped.
     */
    private final Builder builder;
    private SimpleDraweeView ivPoster;
    private ImageView ivClose;
    private TextView btnSaveToAlbum;

    /**
     * Takes an Activity because the permission flow later needs the dialog's context to be a
     * FragmentActivity to show its rationale dialog.
     */
    private StarbucksShareImageDialog(@NonNull Activity activity, Builder builder) {
        super(activity, R.style.Trae_StarbucksSheetStyle);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_starbucks_share_image);

        // Applied before the window setup; the Builder default is true, so tapping the dimmed area
        // closes the dialog.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        setupWindow();
        bindViews();
        populateData();
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) return;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        // At density 2.75, 323 dp gives round(888.25) = 888 px.
        params.width = dpToPx(323);  // 固定宽度 323dp
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  // 高度自适应
        params.dimAmount = 0.5f; // 50% 黑色蒙层

        window.setAttributes(params);
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    private void bindViews() {
        ivPoster = findViewById(R.id.iv_share_poster);
        ivClose = findViewById(R.id.iv_share_image_close);
        btnSaveToAlbum = findViewById(R.id.btn_save_to_album);
    }

    private void populateData() {
        // 从缓存中获取 postUrl
        GetStarbucksActivityData activityData = StarbucksRepository.Companion.getInstance().getCachedActivity().getValue();
        // activityData is null when nothing has been cached; postUrl is then null and the poster
        // view keeps its layout default.
        String postUrl = (activityData != null) ? activityData.getPostUrl() : null;
        if (postUrl != null && !postUrl.isEmpty()) {
            ivPoster.setImageURI(Uri.parse(postUrl));
        }

        // 关闭按钮点击监听
        ivClose.setOnClickListener(v -> {
            if (builder.onCloseClickListener != null) {
                builder.onCloseClickListener.onClick(v);
            }
            // Close always dismisses after the optional listener, with no flag to keep the dialog
            // open.
            dismiss();
        });

        // 保存到相册点击监听
        btnSaveToAlbum.setOnClickListener(v -> {
            // The tracking event is logged on every tap, before any permission result is known.
            StarbucksTracker.trackShareSaveImageConfirm();
            // Android 9 及以下需要申请写入权限
            requestStoragePermissionAndSave(v);
        });
    }

    /**
     * Android 9 及以下请求存储权限后保存图片
     */
    private void requestStoragePermissionAndSave(View clickView) {
        // Only API 28 and below check the write permission here; API 29 and up fall straight
        // through to the save at the end.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Without a FragmentActivity the rationale dialog cannot be shown, so the save is
                // tried anyway; if the file write then throws, saveViaFile returns false and a
                // failure toast appears.
                if (!(mContext instanceof androidx.fragment.app.FragmentActivity)) {
                    // 无法获取权限，降级直接保存
                    saveImageToGalleryAndCallback(clickView);
                    return;
                }
                androidx.fragment.app.FragmentActivity activity =
                        (androidx.fragment.app.FragmentActivity) mContext;
                // An explanation dialog is shown first, and only its allow action leads to the
                // system permission request.
                PermissionRationaleDialog.Companion.showForPermission(
                        activity,
                        com.bytedance.trae.common_ui.R.drawable.trae_ic_permission_file,
                        com.bytedance.trae.multilanguage.R.string.trae_permission_storage_title,
                        com.bytedance.trae.multilanguage.R.string.trae_permission_storage_message,
                        com.bytedance.trae.multilanguage.R.string.trae_permission_allow,
                        com.bytedance.trae.multilanguage.R.string.trae_permission_deny,
                        new kotlin.jvm.functions.Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // Read and write storage are requested together, and only the
                                // single Boolean passed to the callback decides whether to save.
                                PermissionService.INSTANCE.permission(
                                        activity,
                                        java.util.Arrays.asList(
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                        new Function1<Boolean, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean granted) {
                                                StarbucksTracker.trackSharePermissionSelect(granted ? "allow" : "deny");
                                                // On denial nothing is saved, the save listener is
                                                // not called and the dialog stays open; only a
                                                // failure toast appears.
                                                if (granted) {
                                                    saveImageToGalleryAndCallback(clickView);
                                                } else {
                                                    Toast.makeText(getContext(),
                                                            "\u4fdd\u5b58\u5931\u8d25",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                                return Unit.INSTANCE;
                                            }
                                        });
                                return Unit.INSTANCE;
                            }
                        },
                        new kotlin.jvm.functions.Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // Choosing deny in the explanation dialog does nothing at all: no
                                // request, no save, no listener call, and the dialog stays open.
                                return Unit.INSTANCE;
                            }
                        });
                // Returns so the save at the end does not also run while the permission flow is
                // still pending.
                return;
            }
        }
        saveImageToGalleryAndCallback(clickView);
    }

    /**
     * 保存图片到相册并触发回调（统一入口）
     */
    private void saveImageToGalleryAndCallback(View clickView) {
        // saveImageToGallery only starts an asynchronous fetch, so the listener and dismiss below
        // run before the image is written, and the result toast can appear after the dialog has
        // closed.
        saveImageToGallery();
        if (builder.onSaveClickListener != null) {
            builder.onSaveClickListener.onClick(clickView);
        }
        // Defaults to true, so the dialog closes as soon as the save has been started.
        if (builder.dismissOnSaveClick) {
            dismiss();
        }
    }

    /**
     * 保存图片到系统相册
     * 使用 ImagePipeline 异步获取 Bitmap
     * 保存到 Pictures 目录
     */
    private void saveImageToGallery() {
        if (ivPoster.getController() == null) {
            Toast.makeText(getContext(), "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        // 从缓存中获取 postUrl
        GetStarbucksActivityData activityData = StarbucksRepository.Companion.getInstance().getCachedActivity().getValue();
        // The URL is read from the cache again rather than from the view, so if the cache changed
        // after populateData it can differ from the poster on screen.
        String postUrl = (activityData != null) ? activityData.getPostUrl() : null;
        if (postUrl == null || postUrl.isEmpty()) {
            Toast.makeText(getContext(), "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
            return;
        }

        // 使用 postUrl 构建 ImageRequest
        ImageRequest imageRequest = ImageRequest.fromUri(postUrl);
        ImagePipeline imagePipeline = ImagePipelineFactory.getInstance().getImagePipeline();
        // fetchDecodedImage goes through the pipeline's caches, so a poster already on screen may
        // come back without a new download.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, getContext());

        // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, which
        // need not be the main thread; so every toast goes through showToastOnMainThread, and the
        // disk write runs on that same thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled()) {
                    showToastOnMainThread("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25");
                    return;
                }
                // 拷贝一份 Bitmap 再保存
                try {
                    // The subscriber's bitmap is only valid inside this callback, so a private
                    // copy is written and then recycled.
                    Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), false);
                    boolean saveSuccess;
                    // API 29+ goes through MediaStore; older versions write a file directly, which
                    // relies on the storage permission checked earlier.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveSuccess = saveViaMediaStore(bitmapCopy);
                    } else {
                        saveSuccess = saveViaFile(bitmapCopy);
                    }
                    bitmapCopy.recycle();
                    if (saveSuccess) {
                        showToastOnMainThread("\u6d3b\u52a8\u56fe\u7247\u5df2\u4fdd\u5b58\u81f3\u7cfb\u7edf\u76f8\u518c");
                    } else {
                        showToastOnMainThread("\u4fdd\u5b58\u5931\u8d25");
                    }
                } catch (Throwable e) {
                    // Catching Throwable also covers an out-of-memory error from the copy, which
                    // then ends in the failure toast instead of escaping the callback.
                    showToastOnMainThread("\u4fdd\u5b58\u5931\u8d25");
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A failed fetch, such as a network or decode error, shows the same failure toast
                // as a failed write.
                showToastOnMainThread("\u4fdd\u5b58\u5931\u8d25");
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Android 9 及以下：通过文件方式保存图片
     * 保存到 Pictures 目录
     */
    private boolean saveViaFile(Bitmap bitmap) {
        try {
            File picturesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // Returns false only when the Pictures folder is missing and cannot be created.
            if (!picturesDir.exists() && !picturesDir.mkdirs()) {
                return false;
            }
            // The millisecond timestamp gives each save a distinct name, so repeated saves do not
            // overwrite one another.
            String fileName = "starbucks_poster_" + System.currentTimeMillis() + ".png";
            File imageFile = new File(picturesDir, fileName);
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Asks the media scanner to index the new file so it shows up in gallery apps.
            MediaScannerConnection.scanFile(getContext(),
                    new String[]{imageFile.getAbsolutePath()},
                    new String[]{"image/png"}, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 在主线程显示 Toast，防止非 UI 线程调用崩溃
     */
    private void showToastOnMainThread(String message) {
        // Posting to the main looper lets any thread, including the pipeline's callback thread,
        // show a toast.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Android 10+ 使用 MediaStore 保存图片
     */
    private boolean saveViaMediaStore(Bitmap bitmap) {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                    "starbucks_poster_" + System.currentTimeMillis() + ".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // IS_PENDING 1 hides the new entry from other apps while its bytes are written; it is
            // cleared below once writing is done.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Uri saveUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (saveUri == null) {
                return false;
            }

            OutputStream outputStream = resolver.openOutputStream(saveUri);
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }

            // Clears the earlier values so the update below changes only IS_PENDING, which
            // publishes the entry.
            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(saveUri, contentValues, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取海报图片的 ImageView
     */
    public ImageView getPosterImageView() {
        // Null until onCreate has run, because bindViews fills the field only then.
        return ivPoster;
    }

    /**
     * Builder 类
     */
    public static class Builder {
        private final Activity activity;
        private int posterResId;
        private Bitmap posterBitmap;
        private View.OnClickListener onCloseClickListener;
        private View.OnClickListener onSaveClickListener;
        /**
         * Defaults to true, so a save tap closes the dialog once the save has been started.
         */
        private boolean dismissOnSaveClick = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        /**
         * 设置海报图片资源 ID
         */
        public Builder setPosterImage(int resId) {
            this.posterResId = resId;
            return this;
        }

        /**
         * 设置海报图片 Bitmap
         */
        public Builder setPosterBitmap(Bitmap bitmap) {
            this.posterBitmap = bitmap;
            return this;
        }

        /**
         * 设置关闭按钮点击监听
         */
        public Builder setOnCloseClickListener(View.OnClickListener listener) {
            this.onCloseClickListener = listener;
            return this;
        }

        /**
         * 设置保存按钮点击监听
         */
        public Builder setOnSaveClickListener(View.OnClickListener listener) {
            this.onSaveClickListener = listener;
            return this;
        }

        /**
         * 设置保存按钮点击后是否触发 dismiss
         */
        public Builder setDismissOnSaveClick(boolean dismiss) {
            this.dismissOnSaveClick = dismiss;
            return this;
        }

        /**
         * 设置是否可以通过点击背景取消
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * 构建对话框
         */
        public StarbucksShareImageDialog build() {
            // Passes the Builder itself, so the dialog reads its current values at creation time
            // and its listeners at click time.
            return new StarbucksShareImageDialog(activity, this);
        }

        /**
         * 构建并显示对话框
         */
        public StarbucksShareImageDialog show() {
            StarbucksShareImageDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
