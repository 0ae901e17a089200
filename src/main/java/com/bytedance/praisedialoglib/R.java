package com.bytedance.praisedialoglib;

public final class R {

    private R() {
    }

    public static final class layout {

        private layout() {
        }

        public static final int praise_dialog = 0x7f0b00f7;
    }

    public static final class id {

        private id() {
        }

        public static final int dialog_container = 0x7f0801e7;
        public static final int market_feedback_dialog_center = 0x7f0803a2;
        public static final int market_feedback_dialog_close = 0x7f0803a3;
        public static final int market_feedback_dialog_tips = 0x7f0803a4;
        public static final int market_feedback_dialog_title = 0x7f0803a5;
        public static final int tv_market_feedback_dialog_complaint = 0x7f080642;
        public static final int tv_market_feedback_dialog_praise = 0x7f080643;
        public static final int market_feedback_bottom_layout = 0x7f0803a1;
        public static final int market_feedback_divider = 0x7f0803a6;
    }

    public static final class color {

        private color() {
        }

        public static final int black = 0x7f050047;
        public static final int blue = 0x7f050049;
        public static final int market_feedback_dialog_bg = 0x7f0500b8;
        public static final int market_feedback_divider_color = 0x7f0500b9;
        public static final int market_feedback_good_bg = 0x7f0500ba;
        public static final int market_feedback_title_color = 0x7f0500bb;
        public static final int pink = 0x7f05011d;
        public static final int transparent = 0x7f0503b6;
        public static final int white = 0x7f0503ca;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x7f0f0031;
        public static final int praise_dialog_complaint = 0x7f0f02a7;
        public static final int praise_dialog_praise = 0x7f0f02a8;
        public static final int praise_dialog_tips = 0x7f0f02a9;
        public static final int praise_dialog_title = 0x7f0f02aa;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int ic_praise_dialog_close = 0x7f070291;
        public static final int ic_praise_good = 0x7f070292;
        public static final int praise_custom_dialog_bg = 0x7f070385;
        public static final int praise_dialog_bg = 0x7f070386;
        public static final int praise_dialog_feedback_bg = 0x7f070387;
        public static final int praise_dialog_praise_bg = 0x7f070388;
    }

    public static final class style {

        private style() {
        }

        public static final int Praise_Dialog_Alert = 0x7f100111;
    }

    public static final class attr {

        private attr() {
        }

        public static final int clickableBackground = 0x7f0300be;
        public static final int listChoiceIndicatorMultiple = 0x7f03024a;
        public static final int listChoiceIndicatorSingle = 0x7f03024c;
    }
}
