package com.nordevia.utils;

import android.content.Context;

/**
 * Held by the list adapters; their images come from drawables found by name
 * (CommonUtils.getResourceIDByName), so it loads nothing itself.
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
