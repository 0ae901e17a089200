// Stand-in for custom-qr-generator (io.github.alexzhirkevich, not served here): the error correction level.
package com.github.alexzhirkevich.customqrgenerator

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * The library also has Auto, which picks a level itself.
 */
enum class QrErrorCorrectionLevel(val level: ErrorCorrectionLevel) {
    Low(ErrorCorrectionLevel.L),
    Medium(ErrorCorrectionLevel.M),
    MediumHigh(ErrorCorrectionLevel.Q),
    High(ErrorCorrectionLevel.H),
}
