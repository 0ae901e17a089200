// Stand-in for the maker's retrofit fork: the outcome of an enqueued call.
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable throwable);
}
