// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): how an animation is fitted into its view.
package com.zenlafen.animax.ui;

public enum ObjectFit { CONTAIN, COVER, CENTER, FILL }
