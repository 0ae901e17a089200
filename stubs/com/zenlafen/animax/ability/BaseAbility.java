// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the host's service registry handed to an element.
package com.zenlafen.animax.ability;

import java.util.HashMap;
import java.util.Map;

public class BaseAbility {
  private final Map<Class<?>, Object> mServices = new HashMap<>();

  public <T> void registerService(Class<T> type, T service) {
    mServices.put(type, service);
  }

  public <T> T getService(Class<T> type) {
    return type.cast(mServices.get(type));
  }
}
