/*
 * VideoView that can be given an explicit size through its layout params. It records the video's
 * pixel size when playback is prepared by wrapping whatever prepared listener is set.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * 可设置显示大小的VideoView，记下准备好的视频的宽高
 */
public class MyVideoView extends VideoView {
    private int mVideoWidth, mVideoHeight;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoScale(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Needs layout params that already exist, as they do once the view is inflated into a
        // layout; the values are in pixels.
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        // Because of the wrapper, the sizes are recorded even when a null listener is passed;
        // until then both getters return 0.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (l != null) {
                    l.onPrepared(mp);
                }
            }
        });
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }
}
