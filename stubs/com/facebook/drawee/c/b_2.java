/*
 * Stand-in for the image library's controller builder base (a shrunk build names it c.b_2):
 * a(old controller) takes the controller it replaces, c() builds the new one.
 */
package com.facebook.drawee.c;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class b_2 {
    /** Whether a tap on a failed image retries it; the callers turn it off. */
    public boolean d_3;
    protected ImageRequest request;
    private DraweeController oldController;

    public b_2 a(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    /** Builds the controller; the old one is kept when it already shows the same request. */
    public DraweeController c() {
        if (oldController != null && oldController.getImageRequest() != null && request != null
                && oldController.getImageRequest().getSourceUri().equals(request.getSourceUri())) {
            return oldController;
        }
        return new DraweeController(request);
    }
}
