/*
 * Builds a single ROM identifier string for the device. It picks a vendor family by searching a
 * lowercase join of brand, manufacturer, product and fingerprint. It then reads that family's
 * system properties in priority order to get the ROM name and version, and joins them with the raw
 * brand and display ID. Unmatched devices fall back to Build.DISPLAY and then to empty values, so
 * getInfo always returns a success.
 */
package com.bytedance.badger.module

import android.content.Context
import android.os.Build
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData
import com.bytedance.badger.utils.RomUtils
import java.util.Locale

internal class RomVersionDetector : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        val detected = detectRom()
        val result = buildRomKey(detected)
        val data = result.toBadgerData()
        return BadgerResult.Success(data)
    }

    private fun detectRom(): RomVersionInfo {
        val brand = Build.BRAND.nullToEmpty().lowercase(Locale.ENGLISH)
        val manufacturer = Build.MANUFACTURER.nullToEmpty().lowercase(Locale.ENGLISH)
        val product = Build.PRODUCT.nullToEmpty().lowercase(Locale.ENGLISH)
        val fingerprint = Build.FINGERPRINT.nullToEmpty().lowercase(Locale.ENGLISH)
        // Joining the fields lets one contains check match the vendor in any of them, so the when
        // order matters: a string containing both huawei and honor is treated as Huawei.
        val device = "$brand|$manufacturer|$product|$fingerprint"

        return when {
            device.contains("huawei") -> detectFromProperties(
                "harmonyos" to "hw_sc.build.platform.version",
                "emui" to "ro.build.version.emui",
            )

            device.contains("honor") -> detectFromProperties(
                "magicos" to "ro.build.version.magic",
                "magicui" to "ro.build.version.magicui",
                "emui" to "ro.build.version.emui",
                "harmonyos" to "hw_sc.build.platform.version",
            )

            device.contains("vivo") || device.contains("iqoo") || device.contains("bbk") -> detectVivoRom()

            // The order of candidates matters: a device that sets both ro.oxygen.version and a
            // coloros key reports oxygenos.
            device.contains("oppo") || device.contains("oneplus") || device.contains("realme") -> detectFromProperties(
                "realmeui" to "ro.build.version.realmeui",
                "oxygenos" to "ro.oxygen.version",
                "coloros" to "ro.build.version.oplusrom",
                "coloros" to "ro.build.version.opporom",
                "coloros" to "ro.oplus.image.my_version",
            )

            device.contains("xiaomi") || device.contains("redmi") || device.contains("poco") -> detectFromProperties(
                "hyperos" to "ro.mi.os.version.name",
                "hyperos" to "ro.mi.os.version.code",
                "miui" to "ro.miui.ui.version.name",
                "miui" to "ro.miui.ui.version.code",
            )

            else -> RomVersionInfo(
                rom = "unknown",
                version = "",
                property = "",
            )
        }
    }

    /**
     * Returns the first candidate whose property reads non-empty, together with that property's
     * name. If none does, it keeps the first candidate's ROM name and uses Build.DISPLAY as the
     * version when that is non-empty. Example: a Xiaomi with only ro.miui.ui.version.name set
     * yields (miui, that value, ro.miui.ui.version.name).
     */
    private fun detectFromProperties(vararg candidates: Pair<String, String>): RomVersionInfo {
        for ((rom, property) in candidates) {
            val version = property.readSystemProperty()
            if (version.isNotEmpty()) {
                return RomVersionInfo(rom, version, property)
            }
        }

        val display = Build.DISPLAY.nullToEmpty()
        return if (display.isNotEmpty()) {
            RomVersionInfo(
                rom = candidates.firstOrNull()?.first ?: "unknown",
                version = display,
                property = "Build.DISPLAY",
            )
        } else {
            RomVersionInfo(
                rom = candidates.firstOrNull()?.first ?: "unknown",
                version = "",
                property = "",
            )
        }
    }

    /**
     * Example: rom "miui", version "V12", brand "Redmi" and display "QKQ1 200512" give
     * "miui_V12_Redmi_QKQ1_200512". Empty parts become "unknown", and the property field is left
     * out.
     */
    private fun buildRomKey(info: RomVersionInfo): String {
        return listOf(
            info.rom,
            info.version,
            Build.BRAND.nullToEmpty(),
            Build.DISPLAY.nullToEmpty(),
        ).joinToString("_") { it.sanitizeValue() }
    }

    /**
     * A missing property reads as the empty default, so callers skip it with isNotEmpty.
     */
    private fun String.readSystemProperty(): String {
        return RomUtils.systemPropertyGet(this, "").trim()
    }

    /**
     * The ROM name comes from ro.vivo.os.name: originos, funtouchos or else vivo. The version
     * falls back through three properties, then the OS name itself, then Build.DISPLAY.
     */
    private fun detectVivoRom(): RomVersionInfo {
        val osName = "ro.vivo.os.name".readSystemProperty()
        val rom = when {
            osName.lowercase(Locale.ENGLISH).contains("origin") -> "originos"
            osName.lowercase(Locale.ENGLISH).contains("funtouch") -> "funtouchos"
            else -> "vivo"
        }

        val candidates = listOf(
            "ro.vivo.os.version",
            "ro.vivo.os.build.display.id",
            "ro.vivo.product.version",
        )
        for (property in candidates) {
            val version = property.readSystemProperty()
            if (version.isNotEmpty()) {
                return RomVersionInfo(rom, version, property)
            }
        }

        if (osName.isNotEmpty()) {
            return RomVersionInfo(rom, osName, "ro.vivo.os.name")
        }

        val display = Build.DISPLAY.nullToEmpty()
        return if (display.isNotEmpty()) {
            RomVersionInfo(rom, display, "Build.DISPLAY")
        } else {
            RomVersionInfo(rom, "", "")
        }
    }

    private fun String.sanitizeValue(): String {
        // Each whitespace run becomes one underscore, and a blank value such as "  " trims to
        // empty and becomes "unknown".
        return trim().replace(Regex("\\s+"), "_").ifEmpty { "unknown" }
    }

    private fun String?.nullToEmpty(): String = this ?: ""

}
