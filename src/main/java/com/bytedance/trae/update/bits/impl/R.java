package com.bytedance.trae.update.bits.impl;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int trae_status_icon = 2131166625;

    public static final int trae_update_btn_bg = 2131166627;

    public static final int trae_update_btn_bg_secondary = 2131166628;

    public static final int trae_update_progress = 2131166629;

    private drawable() {}
  }

  public static final class id {
    public static final int tvDialogContent = 2131232201;

    public static final int tvDialogTitle = 2131232202;

    public static final int tvProgressPercent = 2131232203;

    public static final int tvDialogCancel = 2131232200;

    public static final int btnDialogConfirm = 2131230907;

    public static final int updateProgressBar = 2131232435;

    public static final int tv_update_hint = 2131232418;

    private id() {}
  }

  public static final class layout {
    public static final int trae_update_progress_dialog = 2131427754;

    public static final int trae_update_dialog = 2131427753;

    private layout() {}
  }

  public static final class string {
    public static final int trae_update_ignore = 2131691603;
    public static final int trae_update_quit = 2131691609;
    public static final int trae_update_downloading_bg = 2131691602;
    public static final int trae_update_ok = 2131691608;
    public static final int trae_update_now = 2131691607;
    public static final int trae_update_downloading = 2131691601;
    public static final int trae_update_retry = 2131691610;
    public static final int trae_update_already_latest = 2131691598;
    public static final int trae_update_new_version_available = 2131691606;
    public static final int trae_update_network_error = 2131691605;
    public static final int trae_update_download_failed = 2131691600;
    public static final int trae_update_install = 2131691604;
    public static final int trae_update_download_completed = 2131691599;

    private string() {}
  }

  public static final class xml {
    public static final int trae_update_filepaths = 2131886091;

    private xml() {}
  }
}
