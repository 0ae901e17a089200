package com.valreria.business.markdown.camrkparser;

public final class R {
    private R() {
    }
}
