// Stand-in for the image library's request builder: a Uri or a drawable id.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	public final Uri uri;
	public final int drawableId;

	private ImageRequestBuilder(Uri uri, int drawableId) {
		this.uri = uri;
		this.drawableId = drawableId;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri, 0);
	}

	public static ImageRequestBuilder newBuilderWithResourceId(int drawableId) {
		return new ImageRequestBuilder(null, drawableId);
	}

	/** Builds the request: the builder holds nothing more, so it is its own request. */
	public ImageRequestBuilder build() {
		return this;
	}
}
