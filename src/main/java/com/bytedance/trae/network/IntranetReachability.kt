/*
 * Reachability states IntranetProbeCoordinator publishes; Unknown follows reset or an inapplicable
 * probe.
 */
package com.bytedance.trae.network

public enum class IntranetReachability {
    Unknown,
    Reachable,
    Unreachable,
}
