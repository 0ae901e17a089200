// Stand-in for the lego init SDK's launch periods (com.bytedance.lego.init.model). Each stage of
// the Application, splash and main Activity is split at its super call: X2SUPER runs before it,
// SUPER2XEND after it. NONE: bound to no period; runs once its dependencies have run.
package com.bytedance.lego.init.model

enum class InitPeriod {
    APP_ATTACHBASE2SUPER,
    APP_SUPER2ATTACHBASEEND,
    APP_ONCREATE2SUPER,
    APP_SUPER2ONCREATEEND,
    SPLASH_ONCREATE2SUPER,
    SPLASH_SUPER2ONCREATEEND,
    SPLASH_ONRESUME2SUPER,
    SPLASH_SUPER2ONRESUMEEND,
    MAIN_ONCREATE2SUPER,
    MAIN_SUPER2ONCREATEEND,
    MAIN_ONRESUME2SUPER,
    MAIN_SUPER2ONRESUMEEND,
    NONE,
}
