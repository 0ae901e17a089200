package com.bytedance.trae.kmp.inputcontext.data
