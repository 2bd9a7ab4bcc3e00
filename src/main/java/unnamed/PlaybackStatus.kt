/*
 * The states of a phone-audio (playback) capture that RecordingService turns into short toasts.
 */
package unnamed

sealed class PlaybackStatus {
    object Started : PlaybackStatus()
    object Stopped : PlaybackStatus()
    object Paused : PlaybackStatus()
}
