/*
 * Unchecked exception for a service class with no registered implementation.
 */
package com.bytedance.sdk.account.service.manager

class ServiceNotFoundException(serviceClass: Class<*>) :
    RuntimeException("Cannot find implementation for service ${serviceClass.name}")
