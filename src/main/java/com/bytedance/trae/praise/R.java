package com.bytedance.trae.praise;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_trae_logo = 2131165986;

    public static final int ic_praise_close = 2131165840;

    public static final int ic_praise_star = 2131165843;

    public static final int trae_bg_praise_btn_primary = 2131166316;

    public static final int trae_bg_praise_close = 2131166317;

    public static final int trae_bg_praise_icon_shadow = 2131166318;

    public static final int icon_trae = 2131165999;

    private drawable() {}
  }

  public static final class id {
    public static final int iv_praise_icon = 2131231483;

    public static final int tv_praise_title = 2131232357;

    public static final int tv_praise_subtitle = 2131232356;

    public static final int ll_stars = 2131231610;

    public static final int btn_rate = 2131231008;

    public static final int btn_later = 2131230978;

    public static final int btn_close = 2131230933;

    private id() {}
  }

  public static final class layout {
    public static final int trae_dialog_praise = 2131427653;

    private layout() {}
  }
}
