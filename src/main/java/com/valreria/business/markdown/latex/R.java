package com.valreria.business.markdown.latex;

public final class R {
    private R() {
    }
}
