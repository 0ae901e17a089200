package com.bytedance.badger.module

/** The base the feature modules extend: a module the native core runs for one feature id. */
typealias FeatureGatedModule = BadgerModuleBase
