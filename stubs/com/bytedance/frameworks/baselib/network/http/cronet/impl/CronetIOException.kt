// Stand-in for the maker's network SDK: an I/O failure that carries the HTTP status it came with.
package com.bytedance.frameworks.baselib.network.http.cronet.impl

import java.io.IOException

class CronetIOException(message: String?, val statusCode: Int) : IOException(message)
