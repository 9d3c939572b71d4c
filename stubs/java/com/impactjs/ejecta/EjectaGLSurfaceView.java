/*
 * Stand-in for Ejecta's canvas view (com.impactjs.ejecta, a renderer not in the project): a plain view
 * under the web view that holds its renderer until it is destroyed.
 */
package com.impactjs.ejecta;

import android.content.Context;
import android.view.View;

public class EjectaGLSurfaceView extends View {
	private EjectaRenderer renderer;

	public EjectaGLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(EjectaRenderer renderer) {
		this.renderer = renderer;
	}

	public EjectaRenderer getRenderer() {
		return renderer;
	}

	public void onDestroy() {
		renderer = null;
	}
}
