// Stand-in for the ImageX upload SDK's listener: notify 6 = complete, 2 = failed.
package com.ss.bduploader;

public interface BDImageXUploaderListener {
    void onNotify(int what, long parameter, BDImageXInfo info);

    void onLog(int what, int code, String info);

    int imageXUploadCheckNetState(int errorCode, int tryCount);
}
