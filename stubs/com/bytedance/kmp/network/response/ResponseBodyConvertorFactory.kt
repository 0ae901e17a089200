// Stand-in for the maker's shared-code network SDK: picks the body convertor for the type a caller asks for (text, bytes, the raw body, otherwise JSON through kotlinx-serialization).
package com.bytedance.kmp.network.response

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlin.reflect.KType

object ResponseBodyConvertorFactory {
    private val json = Json { ignoreUnknownKeys = true }

    fun create(type: KType): ResponseBodyConvertor<*> = when (type.classifier) {
        String::class -> StringResponseBodyConvertor()
        ByteArray::class -> ByteArrayResponseBodyConvertor()
        ResponseBody::class -> DefaultResponseBodyConvertor()
        else -> object : ResponseBodyConvertor<Any> {
            private val deserializer = serializer(type)

            override suspend fun convert(responseBody: ResponseBody?): Any? =
                responseBody?.string()?.let { json.decodeFromString(deserializer, it) }
        }
    }
}
