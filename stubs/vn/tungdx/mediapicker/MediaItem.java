package vn.tungdx.mediapicker;

import android.content.Context;

/**
 * Stand-in for the media picker library's picked item: here it holds the picked file's path.
 */
public class MediaItem {
    private final String pathOrigin;

    public MediaItem(String pathOrigin) {
        this.pathOrigin = pathOrigin;
    }

    public String getPathOrigin(Context context) {
        return pathOrigin;
    }
}
