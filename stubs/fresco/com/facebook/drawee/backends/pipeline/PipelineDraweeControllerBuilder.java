// Stand-in for the image library's controller builder: a request makes a controller.
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class PipelineDraweeControllerBuilder {
	private ImageRequestBuilder request;

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequestBuilder request) {
		this.request = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
		return this;
	}

	/** The old controller is let go: the new one shows its own request. */
	public PipelineDraweeControllerBuilder setOldController(Controller oldController) {
		return this;
	}

	public Controller build() {
		return new Controller(request);
	}

	public static final class Controller {
		public final ImageRequestBuilder request;

		Controller(ImageRequestBuilder request) {
			this.request = request;
		}
	}
}
