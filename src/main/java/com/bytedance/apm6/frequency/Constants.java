package com.bytedance.apm6.frequency;

/**
 *  frequency monitor constants
 */

class Constants {

    /**
     * event
     */
    static final String EVENT_FREQUENCY_MONITOR = "apm_frequency_monitor";
    /**
     * Event name for exception reports, separate from EVENT_FREQUENCY_MONITOR, so the two are sent
     * under different names.
     */
    static final String EVENT_FREQUENCY_EXCEPTION_MONITOR = "apm_frequency_exception_monitor";

    /**
     * event key : category
     */
    static final String KEY_CATEGORY = "category";

    /**
     * event key : duration
     */
    static final String KEY_DURATION = "duration";

    /**
     * event key : is foreground
     */
    static final String KEY_IS_FRONT = "is_front";

    /**
     * event key: exception reason
     */
    static final String KEY_EXCEPTION_REASON = "exception_reason";

    /**
     * event key: event sampling rate
     */
    static final String KEY_EVENT_SAMPLING_RATE = "sampling_rate";

    /**
     * event key : frequency per minute
     */
    static final String KEY_FREQUENCY_PER_MIN = "frequency_per_min";

    /**
     * factor converting milliseconds to minutes
     */
    static final float MS_TO_MIN_FACTOR = 1.6666667e-05F;

    /**
     * event key : frequency reduction
     */
    static final String KEY_FREQUENCY_REDUCTION = "frequency_reduction";

    /**
     * event key : total count
     */
    static final String KEY_TOTAL_COUNT = "total_count";

    /**
     * event key : top data
     */
    static final String KEY_TOP_DATA = "top_data";

    /**
     * event key : key
     */
    static final String KEY_KEY = "key";

    /**
     * event key : count
     */
    static final String KEY_COUNT = "count";

    /**
     * event key : front
     */
    static final String KEY_FRONT = "front";

    /**
     * event key : background
     */
    static final String KEY_BACKGROUND = "background";


    /**
     * event key : details
     */
    static final String KEY_DETAILS = "details";

}
