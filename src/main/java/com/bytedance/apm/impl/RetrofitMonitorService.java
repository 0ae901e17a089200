/*
 * Declares the client's upload call: the URL is given per call, each part-map entry becomes one
 * part named by its key, and the header list goes on the request.
 */
package com.bytedance.apm.impl;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

/**
 * The monitor's upload calls: files go out as one multipart POST to the given URL.
 */
interface RetrofitMonitorService {
    /**
     * Returns an unexecuted call; nothing is sent until the caller runs it.
     */
    @Multipart
    @POST
    Call<TypedInput> uploadFiles(@Url String url, @PartMap Map<String, TypedOutput> parts, @HeaderList List<Header> headers);
}
