// Stand-in for the maker's network SDK: a non-success HTTP response raised as an exception.
package com.bytedance.frameworks.baselib.network.http.exception

import java.io.IOException

class HttpResponseException(val statusCode: Int, message: String?) : IOException(message)
