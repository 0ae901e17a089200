/*
 * Delegates network access: GET and POST take a retry count and URL and return a String, and any
 * thrown failure maps to an int code.
 */
package com.bytedance.praisedialoglib.depend;

import java.util.Map;

/**
 * 经纬网络接口相关配置
 */
public interface IPraiseDialogNetworkConfig {

    String executeGet(int retryTime,String url) throws Exception;

    String executePost(int retryTime, String url, Map<String,String> params) throws Exception;

    /**
     * 处理网络异常
     * @param throwable 网络异常
     * @return 原始throwable code
     */
    int checkResponseException(Throwable throwable);
}
