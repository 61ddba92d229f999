/*
 * A method call from the Dart side: an immutable pair of method name and argument map, with a
 * lookup helper.
 */
package messages;

import java.util.Map;

/**
 * A method call from the Dart side: the method name and its named arguments.
 */
public final class MethodInvocation {
    public final String method;
    public final Map arguments;

    public MethodInvocation(String method, Map arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * A null argument map gives null for every key, as does a missing key, so callers can't tell
     * an absent argument from a null-valued one.
     */
    public final Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
