package com.bytedance.trae;

public final class R {
    private R(){}
    public static final class string {
        public static final int app_name=2131689521;
        public static final int trae_tab_mine=2131691588;
        public static final int trae_tab_task_list=2131691589;
        private string(){}
    }
    public static final class id {
        public static final int anniex_container=2131230843;

        private id(){}
    }
    public static final class layout {
        public static final int activity_anniex_host=2131427359;
        private layout(){}
    }
    public static final class xml {
        public static final int backup_rules=2131886080;

        public static final int data_extraction_rules=2131886081;

        public static final int network_security_config=2131886083;

        private xml(){}
    }
    public static final class style {
        public static final int Theme_Trae=2131755499;

        private style(){}
    }

    public static final class mipmap {
        public static final int trae_icon=2131492866;
        private mipmap(){}
    }
}
