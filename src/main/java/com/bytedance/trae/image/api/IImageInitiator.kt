/*
 * Contract for setting up the image library once at startup.
 */
package com.bytedance.trae.image.api

/** Sets up the image pipeline; registered with the ServiceManager. */
interface IImageInitiator {
    fun initFresco()
}
