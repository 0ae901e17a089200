// Stand-in for the player SDK's Keep annotation (marks API kept from shrinking; no registry serves the SDK).
package com.bytedance.vcloud.uniplayer

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR)
annotation class Keep
