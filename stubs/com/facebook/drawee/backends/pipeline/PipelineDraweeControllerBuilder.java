/* Stand-in for the image library's controller builder. */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.request = request;
        return this;
    }
}
