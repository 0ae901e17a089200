// Stand-in for the maker's shared-code service interface: the marker every service registered with KmpServiceManager implements.
package com.bytedance.kmp.spi

interface IKmpService
