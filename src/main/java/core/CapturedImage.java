package core;

/**
 * An image that a camera captured.
 */
public interface CapturedImage {
}
