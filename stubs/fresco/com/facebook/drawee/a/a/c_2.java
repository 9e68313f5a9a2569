// Stand-in for the image library's controller builder: a request makes a controller.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
	private b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean flag) {
		return this;
	}

	/** The old controller is let go: the new one shows its own request. */
	public c_2 a(Controller oldController) {
		return this;
	}

	public Controller c() {
		return new Controller(request);
	}

	public static final class Controller {
		public final b_2 request;

		Controller(b_2 request) {
			this.request = request;
		}
	}
}
