/* Stand-in for the image library's image request: the Uri of the image to show. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri uri;

    ImageRequest(Uri uri) {
        this.uri = uri;
    }

    public Uri getSourceUri() {
        return uri;
    }
}
