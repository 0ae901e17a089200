/*
 * Implements the empty network interface, so it adds no behaviour of its own.
 */
package com.bytedance.salamander.anniex

class NetworkImpl : INetwork
