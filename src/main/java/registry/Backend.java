package registry;

/**
 * A transport backend.
 */
public interface Backend {
}
