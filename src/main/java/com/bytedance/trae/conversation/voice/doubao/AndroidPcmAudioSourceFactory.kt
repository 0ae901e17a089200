/*
 * Builds the AudioRecord behind AndroidPcmAudioSource for 16 kHz mono 16-bit PCM from the
 * voice-recognition input, and rejects any setup the device cannot honour. It asks the platform
 * for the minimum buffer size, builds the recorder, and checks that rate, channels, encoding and
 * state came out as requested before wrapping it. On any failure it throws
 * PcmAudioRecorderException, releasing the recorder first if one was built.
 */
package com.bytedance.trae.conversation.voice.doubao

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

internal object AndroidPcmAudioSourceFactory : PcmAudioSourceFactory {
    /**
     * The RECORD_AUDIO permission is not checked here, so callers must already hold it before
     * calling create.
     */
    @SuppressLint("MissingPermission")
    override fun create(): PcmAudioSource {
        val minimumBufferSize = AudioRecord.getMinBufferSize(
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // getMinBufferSize returns a negative error code when the device does not support this
        // rate, channel and encoding combination.
        if (minimumBufferSize <= 0) {
            throw PcmAudioRecorderException("unsupported AudioRecord configuration: $minimumBufferSize")
        }

        val format = AudioFormat.Builder()
            .setSampleRate(16000)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .build()
        // The buffer is at least 6400 bytes: two-byte mono samples at 16000 per second make 32000
        // bytes per second, so 6400 bytes is 200 ms of audio.
        val audioRecord = AudioRecord.Builder()
            .setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION)
            .setAudioFormat(format)
            .setBufferSizeInBytes(maxOf(minimumBufferSize, 6400))
            .build()

        // The builder can return a recorder with other parameters or an uninitialized state, so
        // each one is checked, and the native recorder is released before throwing.
        val initialized = audioRecord.sampleRate == 16000 &&
            audioRecord.channelCount == 1 &&
            audioRecord.audioFormat == AudioFormat.ENCODING_PCM_16BIT &&
            audioRecord.state == AudioRecord.STATE_INITIALIZED
        if (!initialized) {
            audioRecord.release()
            throw PcmAudioRecorderException("AudioRecord initialization or format validation failed")
        }
        return AndroidPcmAudioSource(audioRecord)
    }
}
