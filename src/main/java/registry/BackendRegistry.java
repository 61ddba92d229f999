/*
 * Maps backend names to backends; lookup gives null for an unknown name, so callers must handle
 * that case.
 */
package registry;

import java.util.HashMap;
import java.util.Map;

/**
 * The transport backends by name.
 */
public final class BackendRegistry {
    public final Map<String, Backend> backends = new HashMap<>();

    public final Backend lookup(String name) {
        return backends.get(name);
    }
}
