package com.bytedance.apm6.frequency;

/**
 * The frequency monitor's configuration, as FrequencyMonitorConfigService supplies it.
 */
public class FrequencyMonitorConfig {
}
