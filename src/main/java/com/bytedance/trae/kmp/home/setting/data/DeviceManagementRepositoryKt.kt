package com.bytedance.trae.kmp.home.setting.data
