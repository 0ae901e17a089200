/*
 * Holds shared constants for the monitor configuration: string keys, a run-mode mask, timing
 * intervals in seconds, single-bit switch flags and integer result codes. Because they are
 * declared in an interface, every field is implicitly public, static and final.
 */
package com.bytedance.apm.constant;

public interface SlardarConfigConsts {

    String MONITOR_CONFIG = "monitor_config";
    String MONITOR_NET_CONFIG = "monitor_net_config";
    String MONITOR_SWITCH_CONFIG = "monitor_switch_config";
    String MONITOR_CONFIG_CALCULATE_TIME = "monitor_last_calculate_timestamp_v5";
    String MONITOR_CONFIG_FULL_CALCULATE_TIME = "monitor_last_full_calculate_timestamp_v5";
    String MONITOR_CONFIG_REFRESH_TIME = "monitor_configure_refresh_time";
    String MONITOR_NET_CONFIG_VERSION = "setting_version";

    String MONITOR_NET_CONFIG_NAME = "monitor_net_config_name";

    String MONITOR_NET_CONFIG_ID = "monitor_net_config_id";


    String MONITOR_SWITCH_CONFIG_FIRST_FLAG = "monitor_switch_config_first_flag";

    String MONITOR_SWITCH_CONFIG_ATRACE_FLAG = "monitor_switch_config_atrace_flag";

    String MONITOR_SWITCH_LAUNCH_THREAD_INFO_COUNT = "monitor_thread_info_count";

    String MONITOR_SWITCH_GPU_LOAD = "monitor_gpu_load";
    String MONITOR_SWITCH_GPU_WINDOW = "monitor_gpu_window";

    String CONFIG_DATA = "data";
    String CONFIG_RET = "ret";
    String CONFIG_ID = "id";
    String CONFIG_NAME = "name";


    /**
     * Selects the top three bits (29 to 31) of an int; read as a signed int, this value is
     * negative.
     */
    int MONITOR_RUN_MODE_MASK = 0xE0000000;
    int MONITOR_NET_CONFIG_VERSION_V5 = 5;


    /**
     * This is 1200 seconds; the L suffix makes the product a long.
     */
    long FETCH_SETTING_INTERVAL_SECONDS = 20 * 60L; // 20min fetch setting
    long MIN_FETCH_SETTING_INTERVAL_SECONDS = 10 * 60L;
    long CPU_COLLECT_INTERVAL = 60L; //second
    long CPU_AGGREGATE_INTERVAL = 300L; // second
    long MEM_MONITOR_INTERVAL_SECONDS = 120L;// second


    /**
     * Each switch is a distinct bit from 1 to 128, so several can be combined with | in one int
     * and tested with &.
     */
    int TRACE_REPORT_SWITCH = 0b0000_0010;
    int BLOCK_DETACH_SWITCH = 0b0000_0001;
    int LAUNCH_PERF_DATA_SWITCH = 0b0000_0100;
    int LAUNCH_LOCK_DATA_SWITCH = 0b0000_1000;
    int LAUNCH_LONG_SLEEP_DATA_SWITCH = 0b0001_0000;

    int NEED_SALVAGE_LOG_SWITCH = 0b0010_0000;

    /* --------------- sampler --------------- */
    int STACK_SAMPLING_SWITCH = 0b0100_0000;

     /* --------------- launch thread --------------- */

    int LAUNCH_THREAD_CPU_SWITCH = 0b1000_0000;


    /**
     * Failure is the only negative code here, so a check for < 0 catches it.
     */
    int SETTINGS_CODE_FULL_MODIFIED = 0;
    int SETTINGS_CODE_NOT_MODIFIED = 1;
    int SETTINGS_CODE_INCREMENT_MODIFIED = 2;
    int SETTINGS_CODE_FAIL = -1;
}
