/*
 * Kinds of report a caller can tag: application logs and device registration.
 */
package com.bytedance.badger.utils;

enum ReportType {
    APPLOG,
    DEVICE_REGISTER
}
