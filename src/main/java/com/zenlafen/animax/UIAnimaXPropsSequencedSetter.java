/*
 * Buffers AnimaX props by key and applies them together on flush in a fixed order: source
 * polyfill, dynamic resource, object fit, then the resolved source, then JSON. Values are cast to
 * the type each key expects, so a value of the wrong type throws ClassCastException during flush.
 */
package com.zenlafen.animax;

import com.zenlafen.animax.base.bridge.JavaOnlyMap;
import com.zenlafen.animax.ui.AnimaXView;

import java.util.HashMap;
import java.util.Map;

public class UIAnimaXPropsSequencedSetter {
  private final AnimaXView mAnimaXView;
  private final AnimaXElement mAnimaXElement;
  private Map<String, Object> mProps = new HashMap<>();

  UIAnimaXPropsSequencedSetter(AnimaXView view, AnimaXElement element) {
    mAnimaXView = view;
    mAnimaXElement = element;
  }

  // Props are collected here and applied in a fixed order on `flush`.
  public void setProp(String key, Object value) { mProps.put(key, value); }

  private void reset() { mProps = new HashMap<>(); }

  /**
   * A non-empty src-format wins over src; for example src-format "" with src "a.json" yields
   * "a.json", and both empty or absent yields null, so setSrc is skipped.
   */
  private static String resolveSrc(Map<String, Object> props) {
    String srcFormat = (String) props.get("src-format");
    String src = (String) props.get("src");
    if (srcFormat != null && srcFormat.length() > 0) {
      return srcFormat;
    }
    if (src != null && src.length() > 0) {
      return src;
    }
    return null;
  }

  public void flush() {
    Map<String, Object> props = mProps;
    // The buffer is swapped out before the null check, so props are dropped even when nothing is
    // applied, and setProp calls made during flush land in the new map.
    reset();

    if (mAnimaXView == null || mAnimaXElement == null) {
      return;
    }
    JavaOnlyMap srcPolyfill = (JavaOnlyMap) props.get("src-polyfill");
    if (srcPolyfill != null) {
      mAnimaXElement.setSrcPolyfill(srcPolyfill);
    }

    Boolean dynamicRes = (Boolean) props.get("dynamic-resource");
    if (dynamicRes != null) {
      mAnimaXElement.setDynamicResource(dynamicRes);
    }

    String objectFit = (String) props.get("objectfit");
    if (objectFit != null) {
      mAnimaXElement.setObjectFit(objectFit);
    }

    String src = resolveSrc(props);
    if (src != null) {
      // The source goes through the view rather than directly to the element.
      mAnimaXView.setSrc(src);
    }

    // this prop is set AFTER `setSrc` is called
    String json = (String) props.get("json");
    if (json != null) {
      mAnimaXView.setJson(json);
    }
  }
}
