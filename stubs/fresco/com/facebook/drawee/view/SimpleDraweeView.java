// Stand-in for the image library's view: an ImageView that shows its controller's drawable or Uri.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
	private c_2.Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(c_2.Controller controller) {
		this.controller = controller;
		if (controller.request.uri != null)
			setImageURI(controller.request.uri);
		else
			setImageResource(controller.request.drawableId);
	}

	public c_2.Controller getController() {
		return controller;
	}
}
