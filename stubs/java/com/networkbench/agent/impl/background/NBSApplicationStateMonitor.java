// Plain stand-in for a monitoring agent's NBSApplicationStateMonitor, which no registry serves; it does nothing.
package com.networkbench.agent.impl.background;

/**
 * Stand-in for the performance-monitoring agent's application state monitor, which no registry
 * serves; monitoring is not rebuilt, so every call does nothing.
 */
public class NBSApplicationStateMonitor {

    private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted() {
    }

    public void activityStopped() {
    }
}
