/*
 * Defines three account kinds as fixed constants, in declared order.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

enum class ParallelLimitAccountType { PublicCloud, EnterpriseTeam, EnterpriseFlagship }
