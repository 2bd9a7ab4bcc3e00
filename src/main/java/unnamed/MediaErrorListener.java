/*
 * Routes MediaPlayer errors to one of three owners, chosen by kind, with target cast to the
 * matching type.
 */
package unnamed;

import ai.brironex.ui.viewer.VideoPlayerActivity;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
	public final int kind;
	public final Object target;

	public MediaErrorListener(Object obj, int i) {
		this.kind = i;
		this.target = obj;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		switch (this.kind) {
			case 0:
				VideoPlayerView videoPlayerView = (VideoPlayerView) this.target;
				LogTree logTree = Logger.tree;
				logTree.w("Local video preview failed");
				videoPlayerView.showLoadError();
				// Returning true reports the error as handled, so the player does not go on to
				// call its completion listener.
				return true;
			case 1:
				RecordingPlayer recordingPlayer = (RecordingPlayer) this.target;
				MediaPlayer mediaPlayer2 = recordingPlayer.player;
				// Errors from a player that is no longer the current one are ignored.
				if (mediaPlayer2 == mp) {
					recordingPlayer.release();
					recordingPlayer.failed = true;
				}
				return true;
			default:
				return VideoPlayerActivity.handlePlayerError((VideoPlayerActivity) this.target, mp, what, extra);
		}
	}
}
