// Stand-in for the AnimaX renderer (not rebuilt; no registry serves it): the host service that loads animation resources.
package com.zenlafen.animax.service;

public interface IAnimaXResourceFactoryService {
}
