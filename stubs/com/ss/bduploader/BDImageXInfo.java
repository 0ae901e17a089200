// Stand-in for the ImageX upload SDK's result info: the stored key on success, an error code on failure.
package com.ss.bduploader;

public class BDImageXInfo {
    public String mImageTosKey;
    public long mErrorCode;
}
