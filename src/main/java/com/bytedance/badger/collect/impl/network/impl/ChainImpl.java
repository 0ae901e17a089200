/*
 * Runs a request through an ordered list of handlers one step at a time. Each process call gives
 * the handler at the current index a new chain set one step further on, so that handler drives the
 * next step by calling process on it.
 */
package com.bytedance.badger.collect.impl.network.impl;

import android.util.Log;

import com.bytedance.badger.collect.impl.model.TTRequest;
import com.bytedance.badger.collect.impl.model.TTResponse;
import com.bytedance.badger.collect.impl.network.interfaces.IChainHandler;
import com.bytedance.badger.collect.impl.utils.KLog;

import java.util.List;

public class ChainImpl implements IChainHandler.IChain {
    private final List<IChainHandler> handlers;
    private final int index;
    private final TTRequest request;

    public ChainImpl(List<IChainHandler> handlers, int index, TTRequest request) {
        this.handlers = handlers;
        this.index = index;
        this.request = request;
    }

    @Override
    public TTRequest getRequest() {
        return request;
    }

    @Override
    public TTResponse process(TTRequest request) {
        // Any exception thrown by a handler, from this step or a later step it drove, ends up here
        // as a failed response that carries the exception.
        try {
            // Past the last handler no step has produced a response, so the request itself becomes
            // a failed response. With two handlers, index 2 reaches this case.
            if (index < handlers.size()) {
                IChainHandler nextHandler = handlers.get(index);
                return nextHandler.handle(new ChainImpl(handlers, index + 1, request));
            }
        } catch (Exception e) {
            KLog.d("[network] ", "请求异常：" + Log.getStackTraceString(e));
            return TTResponse.failed(e);
        }
        // 所有处理完毕
        return TTResponse.failed(request);
    }
}
