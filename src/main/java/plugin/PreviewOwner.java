package plugin;

/**
 * The plug-in part that owns a camera preview.
 */
public interface PreviewOwner {
}
