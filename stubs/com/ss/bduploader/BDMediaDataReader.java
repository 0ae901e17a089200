// Stand-in for the ImageX upload SDK's media reader: the uploader pulls a file's bytes through it.
package com.ss.bduploader;

public interface BDMediaDataReader {
    int open(int fileIndex);

    int read(int fileIndex, long offset, byte[] data, int size);

    int close(int fileIndex);

    /** Key 0: the file's size. */
    long getValue(int fileIndex, int key);
}
