/*
 * Wraps an Android AudioRecord as a PcmAudioSource: start begins capture and throws
 * PcmAudioRecorderException unless the recorder then reports it is recording, read fills the
 * caller's buffer with blocking reads and turns negative error codes into that exception, and stop
 * and release end capture and free the recorder.
 */
package com.bytedance.trae.conversation.voice.doubao

import android.media.AudioRecord

internal class AndroidPcmAudioSource(
    private val audioRecord: AudioRecord
) : PcmAudioSource {

    override fun start() {
        audioRecord.startRecording()
        if (audioRecord.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            throw PcmAudioRecorderException("AudioRecord did not enter recording state")
        }
    }

    override fun read(target: ByteArray, offset: Int, length: Int): Int {
        val bytesRead = audioRecord.read(target, offset, length, AudioRecord.READ_BLOCKING)
        if (bytesRead < 0) {
            throw PcmAudioRecorderException("AudioRecord read failed: $bytesRead")
        }
        return bytesRead
    }

    override fun stop() {
        // stop is skipped unless recording is in progress, so a second stop, or a stop before
        // start, does nothing.
        if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop()
        }
    }

    override fun release() {
        audioRecord.release()
    }
}
