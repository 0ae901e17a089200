package com.bytedance.trae.kmp.ui;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int trae_attachment_error = 0x7f0f0367;
        public static final int trae_attachment_failed = 0x7f0f0368;
        public static final int trae_attachment_remove_accessibility = 0x7f0f036c;
        public static final int trae_attachment_retry_accessibility = 0x7f0f036d;
        public static final int trae_common_link_copied = 0x7f0f04a2;
        public static final int trae_common_loading = 0x7f0f04a3;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int trae_cmp_sheet_corner_radius = 0x7f0603eb;
        public static final int trae_cmp_zero = 0x7f0603ec;
    }

    public static final class id {
        private id() {
        }

        public static final int trae_cmp_content = 0x7f08059e;
        public static final int trae_cmp_fragment_container = 0x7f08059f;
        public static final int trae_cmp_title_bar = 0x7f0805a0;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int trae_bg_cmp_bottom_sheet = 0x7f070425;
        public static final int trae_cmp_automation_chin_chevron_down = 0x7f0704b2;
        public static final int trae_cmp_automation_repository_branch = 0x7f0704b3;
        public static final int trae_cmp_automation_repository_github = 0x7f0704b4;
        public static final int trae_cmp_automation_tag_doc = 0x7f0704b5;
        public static final int trae_cmp_automation_tag_plugin = 0x7f0704b6;
        public static final int trae_cmp_automation_tag_skill = 0x7f0704b7;
        public static final int trae_cmp_checkmark = 0x7f0704b8;
        public static final int trae_cmp_ic_attachment_close = 0x7f0704b9;
        public static final int trae_cmp_ic_attachment_loading = 0x7f0704ba;
        public static final int trae_cmp_ic_attachment_retry = 0x7f0704bb;
        public static final int trae_cmp_ic_attachment_warning = 0x7f0704bc;
        public static final int trae_cmp_lark_contact_group_fallback = 0x7f0704bd;
        public static final int trae_cmp_lark_contact_person_fallback = 0x7f0704be;
        public static final int trae_cmp_native_automation_add = 0x7f0704bf;
        public static final int trae_cmp_native_automation_cloud = 0x7f0704c0;
        public static final int trae_cmp_native_automation_create_chat = 0x7f0704c1;
        public static final int trae_cmp_native_automation_create_manual = 0x7f0704c2;
        public static final int trae_cmp_native_automation_create_template = 0x7f0704c3;
        public static final int trae_cmp_native_automation_delete = 0x7f0704c4;
        public static final int trae_cmp_native_automation_edit = 0x7f0704c5;
        public static final int trae_cmp_native_automation_run = 0x7f0704c6;
        public static final int trae_cmp_native_back = 0x7f0704c7;
        public static final int trae_cmp_native_close = 0x7f0704c8;
        public static final int trae_cmp_native_download = 0x7f0704c9;
        public static final int trae_cmp_native_grid_view = 0x7f0704ca;
        public static final int trae_cmp_native_list_view = 0x7f0704cb;
        public static final int trae_cmp_native_reload = 0x7f0704cc;
        public static final int trae_cmp_native_search = 0x7f0704cd;
        public static final int trae_cmp_native_share = 0x7f0704ce;
        public static final int trae_cmp_native_view_mode = 0x7f0704cf;
        public static final int trae_common_video_play = 0x7f0704d0;
    }

    public static final class layout {
        private layout() {
        }

        public static final int trae_fragment_cmp_bottom_sheet = 0x7f0b0151;
        public static final int trae_fragment_cmp_content = 0x7f0b0152;
    }
}
