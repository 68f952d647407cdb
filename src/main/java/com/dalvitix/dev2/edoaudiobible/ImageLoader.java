package com.dalvitix.dev2.edoaudiobible;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Puts a screen's background picture in its image view.
 */
final class ImageLoader {
    private ImageLoader() {
    }

    static void loadImage(ImageView view, Resources resources, int drawableResId) {
        view.setImageDrawable(resources.getDrawable(drawableResId));
    }
}
