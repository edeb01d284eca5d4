/* Stand-in for the image library's controller builder (a shrunk build names it a.a.d). */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.request.ImageRequest;

public class d extends com.facebook.drawee.c.b_2 {
    /** Sets the image request. */
    public d a(ImageRequest request) {
        this.request = request;
        return this;
    }
}
