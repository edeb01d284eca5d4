/* Stand-in for the image library's controller: what a SimpleDraweeView is to show. */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public class DraweeController {
    private final ImageRequest request;

    public DraweeController(ImageRequest request) {
        this.request = request;
    }

    public ImageRequest getImageRequest() {
        return request;
    }
}
