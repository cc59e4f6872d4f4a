package com.ns.yc.yccustomtextlib.edit.feature.sound.recorder

import android.media.AudioFormat

/**
 * How the sound panel records: output format, sample rate, sample encoding (an AudioFormat
 * ENCODING_* value, 2 = 16-bit PCM), mono input, audio source options and the folder that the
 * recording goes to. Each setter returns the config so that calls can be chained.
 */
class RecordConfig {

    /** Output formats, with the file extension that the recording's name gets. */
    enum class RecordFormat(val extension: String) {
        WAV(".wav"),
        PCM(".pcm"),
    }

    private var recordFormat = RecordFormat.WAV
    private var rate = 16000
    private var encoding = AudioFormat.ENCODING_PCM_16BIT
    private var optimizedSource = false
    private var agc = false
    private var dir = ""

    val format: RecordFormat get() = recordFormat
    val sampleRate: Int get() = rate
    val encodingConfig: Int get() = encoding
    val channelConfig: Int get() = AudioFormat.CHANNEL_IN_MONO
    val useOptimizedAudioSource: Boolean get() = optimizedSource
    val useAGC: Boolean get() = agc
    val recordDir: String get() = dir

    /** Bits per sample of [encodingConfig]: 8 for 8-bit PCM, 16 otherwise. */
    val sampleBits: Int get() = if (encoding == AudioFormat.ENCODING_PCM_8BIT) 8 else 16

    fun setFormat(format: RecordFormat): RecordConfig = apply { recordFormat = format }

    fun setSampleRate(sampleRate: Int): RecordConfig = apply { rate = sampleRate }

    fun setEncodingConfig(encodingConfig: Int): RecordConfig = apply { encoding = encodingConfig }

    fun setUseOptimizedAudioSource(use: Boolean): RecordConfig = apply { optimizedSource = use }

    fun setUseAGC(use: Boolean): RecordConfig = apply { agc = use }

    fun setRecordDir(recordDir: String): RecordConfig = apply { dir = recordDir }
}
