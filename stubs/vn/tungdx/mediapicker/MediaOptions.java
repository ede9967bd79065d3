package vn.tungdx.mediapicker;

/**
 * Stand-in for the media picker library's options. The app only asks for one video at a time,
 * the one choice its MediaPickerActivity offers, so the options carry nothing further.
 */
public class MediaOptions {

    public static class Builder {

        public Builder selectVideo() {
            return this;
        }

        /**
         * The flag is ignored here, while the media picker library uses it to let the user pick
         * several videos.
         */
        public Builder canSelectMultiVideo(boolean multi) {
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions();
        }
    }
}
