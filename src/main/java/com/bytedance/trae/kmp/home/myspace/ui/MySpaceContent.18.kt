package com.bytedance.trae.kmp.home.myspace.ui
