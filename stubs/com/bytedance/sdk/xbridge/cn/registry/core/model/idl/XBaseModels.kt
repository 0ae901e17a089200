// Stand-in for the maker's JS-bridge registry: the param and result model bases.
package com.bytedance.sdk.xbridge.cn.registry.core.model.idl

interface XBaseParamModel

interface XBaseResultModel
