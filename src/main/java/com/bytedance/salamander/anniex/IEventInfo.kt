/*
 * Declares an empty marker interface that has no members to implement.
 */
package com.bytedance.salamander.anniex

interface IEventInfo
