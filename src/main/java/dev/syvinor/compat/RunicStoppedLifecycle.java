/*
 * Ties rule cleanup to server shutdown: register() builds a ServerStopped listener as a dynamic
 * proxy and adds it to SERVER_STOPPED, and each onServerStopped call clears the server
 * compatibility rules.
 */
package dev.syvinor.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

/**
 * Registers a server-stopped listener, built as a dynamic proxy, that clears the server compatibility rules.
 */
final class RunicStoppedLifecycle {
    private RunicStoppedLifecycle() {}

    static void register() {
        ServerLifecycleEvents.ServerStopped listener = (ServerLifecycleEvents.ServerStopped)
            Proxy.newProxyInstance(
                ServerLifecycleEvents.ServerStopped.class.getClassLoader(),
                new Class<?>[]{ServerLifecycleEvents.ServerStopped.class},
                (proxy, method, arguments) -> {
                    // Matches on name and parameter count only; the argument itself is ignored.
                    if (method.getName().equals("onServerStopped") && method.getParameterCount() == 1) {
                        RunicCompatibility.runicShutdownClear();
                        return null;
                    }
                    // Object methods are answered by identity and a fixed name; every other method
                    // throws UnsupportedOperationException.
                    if (method.getDeclaringClass() == Object.class) {
                        return switch (method.getName()) {
                            case "equals" -> proxy == arguments[0];
                            case "hashCode" -> System.identityHashCode(proxy);
                            case "toString" -> "SyviNorServerStoppedListener";
                            default -> throw new UnsupportedOperationException(method.toString());
                        };
                    }
                    throw new UnsupportedOperationException(method.toString());
                });
        ServerLifecycleEvents.SERVER_STOPPED.register(listener);
    }
}
