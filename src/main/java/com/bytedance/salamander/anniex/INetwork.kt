/*
 * Declares an empty interface, so implementers need to provide no members.
 */
package com.bytedance.salamander.anniex

interface INetwork
