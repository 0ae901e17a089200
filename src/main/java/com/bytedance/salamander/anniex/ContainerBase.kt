package com.bytedance.salamander.anniex

/**
 * Container fields common to every monitor event.
 */
class ContainerBase
