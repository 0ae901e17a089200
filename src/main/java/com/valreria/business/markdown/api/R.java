package com.valreria.business.markdown.api;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int markwon_cached_widget_list = 0x7f0803a9;

        private id() {
        }
    }
}
