// Stand-in for the maker's retrofit fork: turns an annotated interface into HTTP calls that go through the
// interceptors, then out through okhttp. Bodies convert with Gson (TypedInput/TypedOutput and String pass as they are).
package com.bytedance.retrofit2

import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.ExtraInfo
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.HeaderMap
import com.bytedance.retrofit2.http.Multipart
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.PartMap
import com.bytedance.retrofit2.http.PUT
import com.bytedance.retrofit2.http.Path
import com.bytedance.retrofit2.http.Url
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.retrofit2.mime.TypedOutput
import com.bytedance.ttnet.auth.AccountSDKControl
import com.bytedance.ttnet.utils.RetrofitUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class Retrofit(
    private val baseUrl: String,
    private val interceptors: List<Interceptor>,
) {
    fun <T> create(service: Class<T>): T {
        val handler = InvocationHandler { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> method.invoke(this, *(args ?: emptyArray()))
                else -> invoke(method, args ?: emptyArray())
            }
        }
        return service.cast(Proxy.newProxyInstance(service.classLoader, arrayOf(service), handler))
    }

    private fun invoke(method: Method, args: Array<Any?>): Any? {
        val continuation = args.lastOrNull() as? Continuation<*>
        if (continuation != null) {
            val resultType = suspendResultType(method)
            val callArgs = args.copyOf(args.size - 1)
            val block: suspend () -> Any? = {
                withContext(Dispatchers.IO) {
                    val response = execute(method, callArgs, responseBodyType(resultType))
                    when {
                        rawType(resultType) == SsResponse::class.java -> response
                        response.isSuccessful -> response.body()
                        else -> throw IOException("HTTP ${response.code()} ${response.message()}")
                    }
                }
            }
            @Suppress("UNCHECKED_CAST")
            return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
        }
        val returnType = method.genericReturnType
        if (rawType(returnType) == Call::class.java) {
            val bodyType = (returnType as ParameterizedType).actualTypeArguments[0]
            return object : Call<Any?> {
                @Volatile
                private var canceled = false

                override fun execute(): SsResponse<Any?> = execute(method, args, bodyType)

                override fun isCanceled(): Boolean = canceled

                override fun cancel() {
                    canceled = true
                }
            }
        }
        throw UnsupportedOperationException("${method.name}: only suspend functions and Call are supported")
    }

    private fun execute(method: Method, args: Array<Any?>, bodyType: Type): SsResponse<Any?> {
        val request = buildRequest(method, args)
        AccountSDKControl.getInstance().awaitBeforeRequest(request)
        val response = Chain(interceptors + RetrofitUtils.interceptors(), 0, request).proceed(request)
            ?: throw IOException("No response for ${request.url}")
        val raw = response.body() as? TypedInput
        val body: Any? = when {
            raw == null -> null
            bodyType == TypedInput::class.java -> raw
            else -> {
                val text = raw.`in`().use { it.readBytes().toString(Charsets.UTF_8) }
                if (bodyType == String::class.java) text else GSON.fromJson<Any?>(text, bodyType)
            }
        }
        return SsResponse(response.code(), response.message(), response.headers(), body)
    }

    private fun buildRequest(method: Method, args: Array<Any?>): Request {
        val (httpMethod, relativePath) = method.getAnnotation(GET::class.java)?.let { "GET" to it.value }
            ?: method.getAnnotation(POST::class.java)?.let { "POST" to it.value }
            ?: method.getAnnotation(PUT::class.java)?.let { "PUT" to it.value }
            ?: throw IllegalArgumentException("${method.name} has no HTTP method annotation")
        var path = relativePath
        var fullUrl: String? = null
        var body: TypedOutput? = null
        var extraInfo: Any? = null
        val headers = mutableListOf<Header>()
        val multipart = if (method.isAnnotationPresent(Multipart::class.java)) MultipartBody.Builder().setType(MultipartBody.FORM) else null
        method.parameterAnnotations.forEachIndexed { index, annotations ->
            val value = args.getOrNull(index)
            annotations.forEach { annotation ->
                when (annotation) {
                    is Body -> body = value as? TypedOutput
                        ?: TypedByteArray("application/json; charset=UTF-8", GSON.toJson(value).toByteArray())
                    is Url -> fullUrl = value as String
                    is Path -> path = path.replace("{${annotation.value}}", value.toString())
                    is HeaderMap -> (value as Map<*, *>?)?.forEach { (k, v) -> headers.add(Header(k.toString(), v.toString())) }
                    is HeaderList -> (value as List<*>?)?.forEach { headers.add(it as Header) }
                    is PartMap -> (value as Map<*, *>).forEach { (name, part) -> multipart!!.addPart(name.toString(), part as TypedOutput) }
                    is ExtraInfo -> extraInfo = value
                }
            }
        }
        if (multipart != null) {
            val encoded = multipart.build()
            body = TypedByteArray(encoded.contentType().toString(), Buffer().also { encoded.writeTo(it) }.readByteArray())
        }
        val url = fullUrl ?: baseUrl.toHttpUrl().resolve(path)?.toString()
            ?: throw IllegalArgumentException("Bad path $path for $baseUrl")
        return Request(httpMethod, url, headers, body, extraInfo)
    }

    private class Chain(
        private val interceptors: List<Interceptor>,
        private val index: Int,
        private val request: Request,
    ) : Interceptor.Chain {
        override fun request(): Request = request

        override fun proceed(request: Request): SsResponse<*>? {
            if (index < interceptors.size) {
                return interceptors[index].intercept(Chain(interceptors, index + 1, request))
            }
            return send(request)
        }
    }

    companion object {
        private val GSON = Gson()
        private val CLIENT = OkHttpClient()

        /** The end of every chain: the request goes out through okhttp; the body comes back as bytes. */
        private fun send(request: Request): SsResponse<TypedInput> {
            val requestBody = request.body?.let { output ->
                val bytes = ByteArrayOutputStream().also { output.writeTo(it) }.toByteArray()
                bytes.toRequestBody(output.mimeType()?.toMediaTypeOrNull())
            }
            // The local backend (localhost / 127.0.0.1) speaks plain HTTP, as in the uploader stand-in.
            val url = request.url.toHttpUrl().let { if (it.host == "localhost" || it.host == "127.0.0.1") it.newBuilder().scheme("http").build() else it }
            val builder = okhttp3.Request.Builder().url(url).method(request.method, requestBody)
            request.headers.forEach { builder.addHeader(it.name, it.value) }
            CLIENT.newCall(builder.build()).execute().use { response ->
                val mimeType = response.header("Content-Type") ?: "application/octet-stream"
                val bytes = response.body?.bytes() ?: ByteArray(0)
                val headers = response.headers.map { (name, value) -> Header(name, value) }
                return SsResponse(response.code, response.message, headers, TypedByteArray(mimeType, bytes))
            }
        }

        /** A part: its name (and file name, if it has one) in Content-Disposition, its own headers, its bytes. */
        private fun MultipartBody.Builder.addPart(name: String, part: TypedOutput) {
            val disposition = StringBuilder("form-data; name=\"").append(name).append('"')
            part.fileName()?.let { disposition.append("; filename=\"").append(it).append('"') }
            val headers = (part.partHeaders().orEmpty() + ("Content-Disposition" to disposition.toString())).toHeaders()
            val bytes = ByteArrayOutputStream().also { part.writeTo(it) }.toByteArray()
            addPart(MultipartBody.Part.create(headers, bytes.toRequestBody(part.mimeType()?.toMediaTypeOrNull())))
        }

        private fun suspendResultType(method: Method): Type {
            val continuationType = method.genericParameterTypes.last() as ParameterizedType
            val argument = continuationType.actualTypeArguments[0]
            return if (argument is WildcardType) argument.lowerBounds.firstOrNull() ?: argument.upperBounds[0] else argument
        }

        private fun responseBodyType(type: Type): Type =
            if (rawType(type) == SsResponse::class.java) (type as ParameterizedType).actualTypeArguments[0] else type

        private fun rawType(type: Type): Class<*>? = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            else -> null
        }
    }
}
