/*
 * Distinguishes a field left out of a patch from one that is given a value, including null.
 */
package com.bytedance.trae.kmp.home.tasks

internal sealed interface PatchField<out T> {
    data object Missing : PatchField<Nothing>
    data class Present<T>(val value: T) : PatchField<T>
}
