// Stand-in for the image library's view: an ImageView that shows its controller's drawable or Uri.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class SimpleDraweeView extends ImageView {
	private PipelineDraweeControllerBuilder.Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the image at once and throws on a null controller; Fresco loads asynchronously and
	 * accepts null.
	 */
	public void setController(PipelineDraweeControllerBuilder.Controller controller) {
		this.controller = controller;
		if (controller.request.uri != null)
			setImageURI(controller.request.uri);
		else
			setImageResource(controller.request.drawableId);
	}

	public PipelineDraweeControllerBuilder.Controller getController() {
		return controller;
	}
}
