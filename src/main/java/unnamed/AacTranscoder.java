/*
 * Converts a WAV file's PCM samples into a 16 kHz mono AAC-LC track inside an MPEG-4 container and
 * returns a TranscodeSuccess or TranscodeFailure instead of throwing. invoke skips the 44-byte
 * header, feeds PCM into a MediaCodec encoder and drains its output into a MediaMuxer in one loop
 * that checks the cancel callback and a deadline on every pass. The output is written to a hidden
 * ".pending" file next to the target, which is validated and renamed onto the target only after
 * the encoder and muxer have stopped. The finally block releases whatever is still held and
 * deletes the temporary file.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.UUID;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * WAV 到 M4A 转码器
 *
 * 负责将录制的 WAV 音频文件转码为 AAC 格式的 M4A 文件，
 * 使用 Android MediaCodec API，支持超时控制、取消操作和错误处理。
 */
public final class AacTranscoder implements Function0 {
    /** 输入的 WAV 文件 */
    public final File wavFile;
    /** 输出的 M4A 文件路径 */
    public final File m4aFile;
    /** PCM 音频格式参数（帧大小、最大输入大小） */
    public final AudioFormat pcmParams;
    /** 转码超时时间（毫秒） */
    public final long timeoutMs;
    /** 取消检查回调，返回 true 表示应放弃转码 */
    public final Function0 cancelCheck;

    /** WAV 文件头大小（字节） */
    private static final long AUDIO_HEADER_SIZE = 44L;

    /** MediaCodec 出队等待时间（微秒） */
    private static final long ENCODER_TIMEOUT_US = 10_000L;

    /**
     * Fields are stored as given; timeoutMs limits the whole encode loop, counted from just after
     * the muxer is created.
     */
    public AacTranscoder(File wavFile, File m4aFile, AudioFormat pcmParams, long timeoutMs, Function0 cancelCheck) {
        this.wavFile = wavFile;
        this.m4aFile = m4aFile;
        this.pcmParams = pcmParams;
        this.timeoutMs = timeoutMs;
        this.cancelCheck = cancelCheck;
    }

    /**
     * 执行转码操作
     *
     * 读取 WAV 文件并通过 MediaCodec 编码为 AAC，使用 MediaMuxer 封装为 M4A。
     * 先写入临时文件，再提交到目标路径。
     *
     * @return TranscodeSuccess 包含输出文件路径，或 TranscodeFailure 包含错误信息
     */
    @Override
    public Object invoke() {
        // 检查输入文件是否存在且有效
        if (!wavFile.exists() || wavFile.length() <= AUDIO_HEADER_SIZE) {
            // A file of 44 bytes or less holds at most a header, so it fails at once with false,
            // where the catch block passes isRecoverableError(e).
            return new TranscodeFailure(new IOException("WAV input is missing or contains no PCM samples"), false);
        }

        // 创建输出目录
        File parentDir = m4aFile.getParentFile();
        // A null parent means the target has no directory part, so nothing is created; the result
        // of mkdirs is ignored and any failure surfaces when the muxer opens the file.
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        File parentDirAgain = m4aFile.getParentFile();
        if (parentDirAgain != null) {
            parentDirAgain.mkdirs();
        }

        // 创建临时输出文件
        File tempFile = new File(m4aFile.getParentFile(), "." + m4aFile.getName() + "." + UUID.randomUUID() + ".pending");

        // These four values record which resources the finally block must still stop or release;
        // each is cleared right after its normal stop or release so cleanup does not repeat it.
        MediaMuxer muxer = null;
        MediaCodec encoder = null;
        String encoderName = "unknown";
        boolean muxerStarted = false;
        boolean encoderStarted = false;

        try {
            // 配置 AAC 编码参数
            int inputSize = pcmParams.maxInputSize;
            // Sample rate 16000 and one channel are fixed here and reused in the timestamp math;
            // pcmParams only supplies sizes, so the WAV data must already be in this layout.
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 96_000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, inputSize);

            // 创建 AAC 编码器并启动
            MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder = codec;
            // Captured as soon as the codec exists so the failure log can name the encoder; it
            // stays "unknown" if creation itself fails.
            encoderName = codec.getName();
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            encoderStarted = true;

            // 创建 MP4 混流器
            muxer = new MediaMuxer(tempFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // elapsedRealtime is monotonic, so the deadline is unaffected by wall-clock changes.
            long outputDeadline = SystemClock.elapsedRealtime() + timeoutMs;

            FileInputStream input = new FileInputStream(wavFile);
            try {
                // 跳过 WAV 文件头
                long headerRemaining = AUDIO_HEADER_SIZE;
                // skip may move fewer bytes than asked, so it repeats until all 44 are skipped; a
                // return of zero or less is treated as a failure to avoid looping forever.
                while (headerRemaining > 0L) {
                    long skipped = input.skip(headerRemaining);
                    if (skipped <= 0L) {
                        throw new IOException("Failed to skip WAV header");
                    }
                    headerRemaining -= skipped;
                }

                // Despite its name, this BufferInfo receives the metadata of each dequeued output
                // buffer and is reused on every pass.
                MediaCodec.BufferInfo inputInfo = new MediaCodec.BufferInfo();
                // Chunks are a fifth of maxInputSize, further capped by the codec buffer's
                // capacity; for example maxInputSize 16000 gives 3200 bytes, which at frameBytes 2
                // is 1600 frames, or 100 ms at 16 kHz.
                byte[] buffer = new byte[inputSize / 5];
                int frameBytes = pcmParams.frameBytes;
                boolean inputEnded = false;
                boolean outputEnded = false;
                long framesQueued = 0L;
                int trackIndex = -1;

                // Each pass checks cancellation and the deadline, offers at most one input buffer
                // and takes at most one output buffer; the loop ends only when an output buffer
                // carries the end-of-stream flag.
                while (!outputEnded) {
                    if ((Boolean) cancelCheck.invoke()) {
                        throw new InterruptedIOException("AAC transcode was abandoned by finalization");
                    }
                    if (SystemClock.elapsedRealtime() >= outputDeadline) {
                        throw new IOException("AAC transcode timed out after " + timeoutMs + "ms, inputEnded=" + inputEnded);
                    }

                    if (!inputEnded) {
                        // Waits up to 10 ms; a negative index means no input buffer is free, so
                        // this pass only drains output.
                        int inputIndex = codec.dequeueInputBuffer(ENCODER_TIMEOUT_US);
                        if (inputIndex >= 0) {
                            ByteBuffer targetBuffer = codec.getInputBuffer(inputIndex);
                            if (targetBuffer == null) {
                                throw new IllegalStateException("AAC encoder returned null input buffer");
                            }
                            targetBuffer.clear();
                            int maxRead = targetBuffer.remaining();
                            if (maxRead <= 0) {
                                throw new IllegalStateException("AAC encoder input buffer has no capacity");
                            }
                            // read returns -1 once the file is exhausted, which selects the
                            // end-of-stream branch below.
                            int read = input.read(buffer, 0, Math.min(buffer.length, maxRead));
                            // Timestamps come from frames already queued; multiplying before
                            // dividing keeps precision, e.g. after 1600 frames 1600 × 1,000,000 /
                            // 16000 = 100,000 µs.
                            long ptsUs = framesQueued * 1_000_000L / 16000L;
                            if (read >= 0) {
                                // A read that ends mid-frame aborts the transcode, because a
                                // partial sample would shift every later sample.
                                if (read % frameBytes != 0) {
                                    throw new IllegalStateException(
                                            "PCM input is not frame aligned: read=" + read + ", frameBytes=" + frameBytes);
                                }
                                targetBuffer.put(buffer, 0, read);
                                // 普通音频数据
                                codec.queueInputBuffer(inputIndex, 0, read, ptsUs, 0);
                                // The frame count advances only by whole frames, which the
                                // alignment check guarantees.
                                framesQueued += (long) (read / frameBytes);
                            } else {
                                // 在 WAV 读完时，发送零大小的结束标记
                                codec.queueInputBuffer(inputIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEnded = true;
                            }
                        }
                    }

                    // 出队输出缓冲区
                    int outputIndex = codec.dequeueOutputBuffer(inputInfo, ENCODER_TIMEOUT_US);
                    // The muxer can only be started after its single track is added with the
                    // encoder's real output format, so this is the only place it starts; a second
                    // format change is rejected.
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (muxerStarted) {
                            throw new IllegalStateException("AAC encoder output format changed twice");
                        }
                        trackIndex = muxer.addTrack(codec.getOutputFormat());
                        muxer.start();
                        muxerStarted = true;
                    } else if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER && outputIndex >= 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputIndex);
                        // Samples are written only when the muxer is running and the buffer holds
                        // data; codec-config buffers are not written as samples.
                        if (outputBuffer != null && inputInfo.size > 0 && muxerStarted) {
                            outputBuffer.position(inputInfo.offset);
                            outputBuffer.limit(inputInfo.offset + inputInfo.size);
                            if ((inputInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                muxer.writeSampleData(trackIndex, outputBuffer, inputInfo);
                            }
                        }
                        // The end-of-stream flag is read even when the buffer is empty, so a final
                        // empty buffer still ends the loop.
                        outputEnded = (inputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // Every dequeued output buffer is handed back, whether or not it was
                        // written, so the codec can reuse it.
                        codec.releaseOutputBuffer(outputIndex, false);
                    }
                }
            } catch (Throwable t) {
                // 关闭输入流，关闭时的异常附加到原异常上
                CloseableKt.closeFinally(input, t);
                throw t;
            }
            input.close();

            // The encoder is stopped and released first, and the null reference keeps the finally
            // block from touching it again.
            codec.stop();
            encoderStarted = false;
            codec.release();
            encoder = null;

            // Without a format change the muxer never started, so there is no track to finalize
            // and stopping it would fail.
            if (!muxerStarted) {
                throw new IllegalStateException("AAC encoder produced no output format");
            }
            // Stopping the muxer finalizes the MPEG-4 file, which must happen before the temporary
            // file is validated.
            muxer.stop();
            muxerStarted = false;
            muxer.release();
            muxer = null;

            if (!AudioFiles.isValidAudioFile(tempFile)) {
                throw new IOException("AAC output has no readable audio samples");
            }
            // Checked once more after all work, so a caller that gave up does not get a committed
            // file; the finally block then deletes the temporary file.
            if ((Boolean) cancelCheck.invoke()) {
                throw new InterruptedIOException("AAC transcode finished after caller stopped waiting");
            }

            // 将临时文件重命名为目标文件
            File committed = m4aFile;
            // A missing or empty temporary file is never renamed, and a rename across directories
            // is refused.
            if (tempFile.exists() && tempFile.length() > 0L) {
                if (!Intrinsics.areEqual(tempFile.getParentFile(), m4aFile.getParentFile())) {
                    throw new IllegalArgumentException("Temporary and destination files must be in the same directory");
                }
                // A false return from renameTo leaves committed null, which produces the
                // IOException below.
                if (!tempFile.renameTo(m4aFile)) {
                    committed = null;
                }
            } else {
                committed = null;
            }
            if (committed == null) {
                throw new IOException("Failed to atomically commit AAC output");
            }

            // trimIndent strips the common indentation from the multi-line log text, which records
            // the codec name, both paths and both file sizes.
            AppLogger.logger.info(StringsKt.trimIndent("\n                WAV \u5f55\u97f3\u5df2\u8f6c\u7801\u4e3a m4a\n                codec="
                    + encoderName + "\n                wav=" + wavFile.getAbsolutePath()
                    + "\n                m4a=" + committed.getAbsolutePath()
                    + "\n                wavSize=" + wavFile.length()
                    + "\n                m4aSize=" + committed.length()
                    + "\n                "));
            return new TranscodeSuccess(committed);
        } catch (Throwable e) {
            // Every failure, including cancellation and timeout, is logged with the encoder name
            // and wrapped together with its recoverability flag.
            TranscodeErrorsKt.logTranscodeFailure(e, wavFile, encoderName);
            // Any failure, including cancellation and timeout, becomes a TranscodeFailure instead of
            // propagating.
            return new TranscodeFailure(e, TranscodeErrorsKt.isRecoverableError(e));
        } finally {
            // Each cleanup step has its own try so one failing call cannot skip the rest; after a
            // successful run, only the delete of the temporary file, which has already been
            // renamed away, is left.
            if (encoderStarted && encoder != null) {
                try {
                    encoder.stop();
                } catch (Throwable ignored) {
                }
            }
            if (encoder != null) {
                try {
                    encoder.release();
                } catch (Throwable ignored) {
                }
            }
            if (muxerStarted && muxer != null) {
                try {
                    muxer.stop();
                } catch (Throwable ignored) {
                }
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Throwable ignored) {
                }
            }
            tempFile.delete();
        }
    }
}
