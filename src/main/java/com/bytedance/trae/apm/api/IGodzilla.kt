/*
 * Declares an init call and a switch for Godzilla in the test channel.
 */
package com.bytedance.trae.apm.api

interface IGodzilla {

    fun init()

    fun enableGodzillaInTestChannel(enable : Boolean)

}
