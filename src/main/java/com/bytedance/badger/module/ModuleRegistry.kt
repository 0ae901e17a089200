/*
 * Builds and serves the feature-id table. registerModules fills the built-in map once under its
 * own lock. modules returns a fresh copy merged with the host's registrations, so callers cannot
 * change the built-in table through the map they get.
 */
package com.bytedance.badger.module

import com.bytedance.badger.data.EventReportEnum
import com.bytedance.badger.netchange.PseudoCodeCollector

/**
 * The SDK's built-in feature modules under their feature ids: the table the native core runs the
 * modules from, together with the host's ExternalModuleRegistry. The event features are the codes
 * EventRecorder hands the core (4001..4011 in EventReportEnum order, 4012 the sensor window).
 */
object ModuleRegistry {
    private val builtIn = LinkedHashMap<Int, BadgerModuleBase>()

    /** Called by BadgerCore.initCore once the native library is up; a repeat call changes nothing. */
    fun registerModules() {
        synchronized(builtIn) {
            // A non-empty map means an earlier call already finished, since filling happens inside
            // this same lock.
            if (builtIn.isNotEmpty()) return
            builtIn[1001] = AppUuidProvider()
            builtIn[1002] = BuildTimeModule()
            builtIn[1003] = CarrierOperatorModule()
            builtIn[1004] = PackageNameModule()
            builtIn[1005] = WifiInfoProvider()
            builtIn[1006] = DummyInterfaceIpModule()
            builtIn[1007] = RomVersionDetector()
            builtIn[1008] = DeviceIdModule()
            builtIn[1009] = DeviceFingerprint1Provider()
            builtIn[1010] = PublicIpModule()
            builtIn[1011] = VivoIdProvider()
            builtIn[1012] = AsyncBadgerModule()
            builtIn[1013] = PseudoCodeCollector()
            // Event ids follow the enum's ordinal, so the first EventReportEnum value maps to 4001
            // and the third to 4003.
            EventReportEnum.values().forEachIndexed { index, event ->
                builtIn[4001 + index] = EventRecordModule(event)
            }
            builtIn[4012] = SensorEventDataModule()
        }
    }

    /** Feature id to module: the built-in ones, and the host's where it registered one for an id. */
    @JvmStatic
    fun modules(): Map<Int, BadgerModuleBase> {
        val all = synchronized(builtIn) { LinkedHashMap(builtIn) }
        // putAll runs after the copy, so a host module registered under a built-in id such as 1005
        // replaces the built-in one in the result.
        all.putAll(ExternalModuleRegistry.externalProviders())
        return all
    }
}
