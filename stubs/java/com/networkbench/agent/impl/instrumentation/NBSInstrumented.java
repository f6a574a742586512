// Plain stand-in for a monitoring agent's NBSInstrumented, which no registry serves; it does nothing.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the performance-monitoring agent's class marker, which no registry serves;
 * monitoring is not rebuilt, so nothing reads it.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
