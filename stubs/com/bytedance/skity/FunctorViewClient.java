// Stand-in for the skity canvas library (not rebuilt; no registry serves it): the client a functor view asks for its native draw functor.
package com.bytedance.skity;

public interface FunctorViewClient {
  long OnCreateNativeClient(FunctorView view);
}
