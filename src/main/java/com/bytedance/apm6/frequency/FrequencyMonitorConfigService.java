package com.bytedance.apm6.frequency;

/**
 * Supplies the frequency monitor configuration through getConfig.
 */
public interface FrequencyMonitorConfigService {
    /**
     * @return get current config
     */
    FrequencyMonitorConfig getConfig();
}
