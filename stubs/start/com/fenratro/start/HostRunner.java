/*
 * The host's test runner: Robolectric's, with Apache's HTTP client (org.apache.http, httpclient 4.5) loaded outside
 * the sandbox. android-all carries Android's own org.apache.http.conn.ssl classes, which the sandbox would prefer to
 * httpclient's and so break its HTTPS connections (the paygate's). Every Robolectric test runs with it, so that all
 * share one sandbox.
 */
package com.fenratro.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
