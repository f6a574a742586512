// Plain stand-in for a monitoring agent's NBSAppAgent, which no registry serves; it does nothing.
package com.networkbench.agent.impl;

import android.content.Context;

/**
 * Stand-in for the performance-monitoring agent, which no registry serves; monitoring is not
 * rebuilt, so every call does nothing.
 */
public class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
