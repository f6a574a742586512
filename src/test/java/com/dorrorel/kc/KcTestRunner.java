package com.dorrorel.kc;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the web API stand-in is loaded once for the whole JVM rather than once per sandbox, so
 * every test class and the running server share the same server and data.
 */
public class KcTestRunner extends RobolectricTestRunner {

	public KcTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.dorrorel.kc.stubserver").build();
	}
}
