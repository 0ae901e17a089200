// Stands in for the maker's container kit Lynx config service: templates a bid has at hand, by url.
package com.bytedance.ies.bullet.kit.lynx.service

import com.zenlafen.tasm.TemplateBundle

interface ILynxGlobalConfigService

open class BaseLynxGlobalConfigService : ILynxGlobalConfigService {
    open fun getTemplateBundleByUrl(url: String): TemplateBundle? = null
}
