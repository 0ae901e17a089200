// Stand-in for custom-qr-generator (io.github.alexzhirkevich, not served here): options of a vector QR code.
package com.github.alexzhirkevich.customqrgenerator.vector

import com.github.alexzhirkevich.customqrgenerator.QrErrorCorrectionLevel
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColors
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorLogo
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorShapes

class QrVectorOptions private constructor(
    val padding: Float,
    val fourthEyeEnabled: Boolean,
    val logo: QrVectorLogo?,
    val errorCorrectionLevel: QrErrorCorrectionLevel,
    val colors: QrVectorColors,
    val shapes: QrVectorShapes,
) {
    class Builder {
        private var padding = 0f
        private var fourthEyeEnabled = false
        private var logo: QrVectorLogo? = null
        /**
         * Defaults to Low here; the library defaults to Auto.
         */
        private var errorCorrectionLevel = QrErrorCorrectionLevel.Low
        private var colors = QrVectorColors()
        private var shapes = QrVectorShapes()

        fun setPadding(padding: Float) = apply { this.padding = padding }
        fun setFourthEyeEnabled(enabled: Boolean) = apply { fourthEyeEnabled = enabled }
        fun setLogo(logo: QrVectorLogo) = apply { this.logo = logo }
        fun setErrorCorrectionLevel(level: QrErrorCorrectionLevel) = apply { errorCorrectionLevel = level }
        fun setColors(colors: QrVectorColors) = apply { this.colors = colors }
        fun setShapes(shapes: QrVectorShapes) = apply { this.shapes = shapes }

        fun build() = QrVectorOptions(padding, fourthEyeEnabled, logo, errorCorrectionLevel, colors, shapes)
    }
}
