// Stand-in for the maker's service-locator marker interface (com.bytedance.news.common.service.manager).
package com.bytedance.news.common.service.manager

interface IService
