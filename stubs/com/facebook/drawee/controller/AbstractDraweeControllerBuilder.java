/*
 * Stand-in for the image library's controller builder base: setOldController takes the
 * controller it replaces, build() builds the new one.
 */
package com.facebook.drawee.controller;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public abstract class AbstractDraweeControllerBuilder {
    /** Whether a tap on a failed image retries it; the callers turn it off. */
    private boolean tapToRetryEnabled;
    protected ImageRequest request;
    private DraweeController oldController;

    public void setTapToRetryEnabled(boolean enabled) {
        this.tapToRetryEnabled = enabled;
    }

    public AbstractDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    /** Builds the controller; the old one is kept when it already shows the same request. */
    public DraweeController build() {
        if (oldController != null && oldController.getImageRequest() != null && request != null
                && oldController.getImageRequest().getSourceUri().equals(request.getSourceUri())) {
            return oldController;
        }
        return new DraweeController(request);
    }
}
