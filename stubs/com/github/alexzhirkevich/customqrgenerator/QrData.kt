// Stand-in for custom-qr-generator (io.github.alexzhirkevich, not served here): what a QR code encodes.
package com.github.alexzhirkevich.customqrgenerator

interface QrData {
    fun encode(): String

    class Url(private val url: String) : QrData {
        override fun encode(): String = url
    }
}
