/*
 * Returns the same stored collection instance on every call, without copying.
 */
package com.bytedance.badger.config

internal class CollectionHolderLambda(internal val value: Collection<*>) :
    Function0<Collection<*>> by { value }
