// Stand-in for Vitamio's VideoView (Vitamio, a native video decoder and renderer, is served by no
// registry). It decodes and draws nothing: once started with a path set, it counts as playing and
// calls the prepared listener.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

    private String path;
    private boolean playing;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void start() {
        if (path == null)
            return;
        playing = true;
        if (onPreparedListener != null)
            onPreparedListener.onPrepared(new MediaPlayer());
    }

    public boolean isPlaying() {
        return playing;
    }
}
