/*
 * Implementations push their encoding into the given TlvWriter instead of returning bytes.
 */
package com.bytedance.badger.tlv

/**
 * A value that writes itself, as one TLV object, to a writer.
 */
interface Encodable {
    fun writeTo(writer: TlvWriter)
}
