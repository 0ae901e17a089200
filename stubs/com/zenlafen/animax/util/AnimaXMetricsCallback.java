// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): receives an element's render metrics.
package com.zenlafen.animax.util;

public interface AnimaXMetricsCallback {
}
