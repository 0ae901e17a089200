/*
 * Defines shared string constants and declares no methods. The constants fall into groups:
 * top-level launch data sections (thread lists, thread CPU info, process duration and CPU time,
 * list, perf and device data), launch perf counters, per-thread info fields, and tracing names.
 * Code that implements or references the interface gets the same literal keys.
 */
package com.bytedance.apm.launch;

public interface LaunchCommon {
    String LAUNCH_DATA_JAVA_THREAD_NAME_LIST = "current_thread_list";
    String LAUNCH_DATA_THREAD_CPU_INFO = "thread_cpu_info";
    String LAUNCH_DATA_PROCESS_DURATION = "process_duration";
    String LAUNCH_DATA_PROCESS_CPU_TIME = "process_cpu_time";

    String LAUNCH_DATA_LIST_DATA = "list_data";
    String LAUNCH_DATA_PERF_DATA = "perf_data";
    String LAUNCH_DATA_DEVICE_DATA = "device_info_data";

    /**
     * Keys of the launch perf counters, each value prefixed "launch_perf_": context switches,
     * thread count, binder, lock and sleep time, GC, faults, runnable, CPU and iowait time.
     */
    String LAUNCH_DATA_VOLUNTARY_SWITCHES = "launch_perf_voluntary_switches";
    String LAUNCH_DATA_INVOLUNTARY_SWITCHES = "launch_perf_involuntary_switches";
    String LAUNCH_DATA_ALL_THREAD_COUNT = "launch_perf_all_thread_count";
    String LAUNCH_DATA_BINDER_TIME = "launch_perf_binder_time";
    String LAUNCH_DATA_LOCK_TIME = "launch_perf_lock_time";
    String LAUNCH_DATA_SLEEP_TIME = "launch_perf_sleep_time";
    String LAUNCH_DATA_GC_COUNT = "launch_perf_gc_count";
    String LAUNCH_DATA_GC_TIME = "launch_perf_gc_time";
    String LAUNCH_DATA_BLOCK_GC_COUNT = "launch_perf_block_gc_count";
    String LAUNCH_DATA_BLOCK_GC_TIME = "launch_perf_block_gc_time";
    String LAUNCH_DATA_MAJOR_FAULT = "launch_perf_major_fault";
    String LAUNCH_DATA_MINOR_FAULT = "launch_perf_minfor_fault";
    String LAUNCH_DATA_RUNNABLE_TIME = "launch_perf_runnable_time";
    String LAUNCH_DATA_CPU_TIME = "launch_perf_cpu_time";
    String LAUNCH_DATA_IOWAIT_TIME = "launch_perf_iowait_time";


    /**
     * Field names for one thread's entry, kept short because they are repeated for every thread.
     */
    String LAUNCH_THREAD_INFO_NAME = "name";
    String LAUNCH_THREAD_INFO_DURATION = "duration";
    String LAUNCH_THREAD_INFO_UTM = "utm";
    String LAUNCH_THREAD_INFO_STM = "stm";

    /**
     * Thread usage keys measured against three bases: process duration, process CPU time and the
     * thread's own duration.
     */
    String LAUNCH_THREAD_INFO_USAGE_FOR_PROCESS_DURATION = "usage_for_p_duration";
    String LAUNCH_THREAD_INFO_USAGE_FOR_PROCESS_CPU = "usage_for_p_cpu";
    String LAUNCH_THREAD_INFO_USAGE_FOR_THREAD_DURATION = "usage_for_t_duration";


    /**
     * Span name and service name for launch task tracing.
     */
    String LAUNCH_TASK_TRACING_START_SPAN_NAME = "app_trace_start";
    String LAUNCH_TASK_TRACING_SERVICE_NAME = "app_launch_trace";
}
