/* Stand-in for the image library's request builder: a(Uri) starts one, a() builds the request. */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequest a() {
        return new ImageRequest(uri);
    }
}
