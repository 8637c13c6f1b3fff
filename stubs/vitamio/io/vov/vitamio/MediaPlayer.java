// Stand-in for Vitamio's MediaPlayer (Vitamio, a native video decoder, is served by no registry).
// It decodes nothing: VideoView hands it to the prepared listener once started.
package io.vov.vitamio;

public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public void setPlaybackSpeed(float speed) {
    }

    public void start() {
    }
}
