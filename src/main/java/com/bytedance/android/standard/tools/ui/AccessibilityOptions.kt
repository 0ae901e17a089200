/*
 * Carries three read-only accessibility settings, filled either through constructor defaults or by
 * chaining the nested Builder's setters, each returning the same builder, before build.
 */
package com.bytedance.android.standard.tools.ui

class AccessibilityOptions(
    val contentDescription: String? = null,
    val isAccessibilityHeading: Boolean = false,
    val className: CharSequence? = null
) {
    class Builder {

        private var contentDescription: String? = null
        private var isAccessibilityHeading = false
        private var className: CharSequence? = null

        /**
         * Each call makes a new options object from the values set so far, and unset fields stay
         * null, false and null.
         */
        fun build(): AccessibilityOptions {
            return AccessibilityOptions(contentDescription, isAccessibilityHeading, className)
        }

        fun setAccessibilityHeading(heading: Boolean): Builder {
            isAccessibilityHeading = heading
            return this
        }

        fun setClassName(name: CharSequence): Builder {
            this.className = name
            return this
        }

        fun setContentDescription(desc: String): Builder {
            this.contentDescription = desc
            return this
        }
    }
}
