/*
 * Closed base type for every value kind the TLV reader produces.
 */
package com.bytedance.badger.tlv

sealed class TlvNode
