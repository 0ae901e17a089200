package com.valreria.business.markdown.fresco;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int neutral_50 = 0x7f050113;
        public static final int neutral_transparent_1 = 0x7f050115;
        public static final int press = 0x7f05011e;

        private color() {
        }
    }

    public static final class drawable {
        public static final int markdown_fresco_flow_md_img_placeholder = 0x7f070345;
        public static final int markdown_fresco_md_img_error = 0x7f070346;
        public static final int markdown_fresco_md_img_error_alert = 0x7f070347;

        private drawable() {
        }
    }

    public static final class id {
        public static final int custom_img_widget = 0x7f0801b1;
        public static final int custom_img_widget_group = 0x7f0801b2;

        private id() {
        }
    }

    public static final class layout {
        public static final int md_custom_img_widget = 0x7f0b00c3;

        private layout() {
        }
    }
}
