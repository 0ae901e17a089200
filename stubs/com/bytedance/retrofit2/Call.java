// Stand-in for the maker's retrofit fork: a request that runs when executed.
package com.bytedance.retrofit2;

public interface Call<T> {
    SsResponse<T> execute() throws Exception;
}
