/* Stand-in for Ejecta's renderer: draws nothing. */
package com.impactjs.ejecta;

import android.content.Context;

public class EjectaRenderer {
	public EjectaRenderer(Context context) {
	}
}
