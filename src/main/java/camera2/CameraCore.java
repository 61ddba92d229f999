package camera2;

/**
 * The camera core; its class tags the deinit completer until the registry takes it.
 */
public final class CameraCore {
}
