// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): why an element became shown or hidden.
package com.zenlafen.animax.base;

public enum VisibilityState { VIEW, WINDOW, APP }
