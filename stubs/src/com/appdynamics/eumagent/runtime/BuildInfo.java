// Stand-in for the AppDynamics mobile agent's generated BuildInfo (com.appdynamics.eumagent.runtime).
package com.appdynamics.eumagent.runtime;

public final class BuildInfo {

    public static boolean appdynamicsGeneratedBuildId_f669fb1b_052c_4441_b2a8_5e55c17ecad0;

    private BuildInfo() {
    }
}
