package com.bytedance.trae.kmp.artifacts;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int trae_artifact_image_load_failed = 0x7f0f035e;
        public static final int trae_artifact_preview_load_failed = 0x7f0f0362;
        public static final int trae_artifact_preview_reload = 0x7f0f0363;
        public static final int trae_html_artifact_copy_link = 0x7f0f061d;
        public static final int trae_html_artifact_device_offline = 0x7f0f061e;
        public static final int trae_html_artifact_download_text = 0x7f0f061f;
        public static final int trae_html_artifact_generate_link = 0x7f0f0622;
        public static final int trae_html_artifact_generating_link = 0x7f0f0623;
        public static final int trae_html_artifact_link_generate_failed = 0x7f0f0626;
        public static final int trae_html_artifact_preview_loading = 0x7f0f0628;
        public static final int trae_html_artifact_restart_service = 0x7f0f062a;
        public static final int trae_html_artifact_service_not_running = 0x7f0f062b;
        public static final int trae_html_artifact_service_stopped = 0x7f0f062c;
        public static final int trae_html_artifact_share_copied = 0x7f0f062e;
        public static final int trae_html_artifact_share_link_desc = 0x7f0f062f;
        public static final int trae_html_artifact_share_link_desc_shared = 0x7f0f0630;
        public static final int trae_html_artifact_share_link_title = 0x7f0f0631;
        public static final int trae_html_artifact_share_text = 0x7f0f0632;
        public static final int trae_html_artifact_stop_sharing = 0x7f0f0633;
        public static final int trae_html_artifact_stop_sharing_failed = 0x7f0f0634;
        public static final int trae_html_preview_document_title = 0x7f0f0638;
        public static final int trae_html_preview_open_in_browser = 0x7f0f0639;
        public static final int trae_image_preview_error = 0x7f0f063f;
        public static final int trae_image_preview_generated_by_ai = 0x7f0f0640;
        public static final int trae_image_preview_loading = 0x7f0f0641;
        public static final int trae_image_preview_save_failed = 0x7f0f0642;
        public static final int trae_image_preview_save_success = 0x7f0f0643;
        public static final int trae_video_artifact_preview_error = 0x7f0f0874;
        public static final int trae_video_artifact_preview_loading = 0x7f0f0875;
        public static final int trae_video_artifact_preview_playing = 0x7f0f0876;
        public static final int trae_video_artifact_preview_speed = 0x7f0f0877;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int trae_artifact_image_load_failed_icon = 0x7f0703d9;
        public static final int trae_artifact_preview_error = 0x7f0703da;
        public static final int trae_html_artifact_share_link_icon = 0x7f0704e5;
        public static final int trae_html_artifact_share_unlink_icon = 0x7f0704e6;
        public static final int trae_video_preview_error = 0x7f0705a6;
        public static final int trae_video_preview_pause = 0x7f0705a7;
        public static final int trae_video_preview_play = 0x7f0705a8;
    }

    public static final class id {
        private id() {
        }

        public static final int html_artifact_preview_content = 0x7f08027a;
        public static final int html_artifact_preview_title_bar = 0x7f08027b;
        public static final int html_artifact_share_fragment_container = 0x7f08027c;
        public static final int html_preview_document_fragment_container = 0x7f08027d;
        public static final int image_preview_content = 0x7f080288;
        public static final int image_preview_title_bar = 0x7f080289;
        public static final int video_artifact_preview_content = 0x7f0806d9;
        public static final int video_artifact_preview_title_bar = 0x7f0806da;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_html_artifact_preview = 0x7f0b0021;
        public static final int activity_image_preview = 0x7f0b0022;
        public static final int activity_video_artifact_preview = 0x7f0b002a;
    }
}
