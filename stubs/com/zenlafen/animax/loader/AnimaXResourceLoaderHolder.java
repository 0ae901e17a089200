// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): holds the resource factory for the native loader; without the native engine it has no
// native object (0).
package com.zenlafen.animax.loader;

import com.zenlafen.animax.service.IAnimaXResourceFactoryService;

public class AnimaXResourceLoaderHolder {
  private IAnimaXResourceFactoryService mFactoryService;

  public AnimaXResourceLoaderHolder(IAnimaXResourceFactoryService factoryService) {
    mFactoryService = factoryService;
  }

  public long getNativePtr() {
    return 0;
  }

  public void release() {
    mFactoryService = null;
  }
}
