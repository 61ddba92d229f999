package concurrent;

/**
 * A completer's cancellation signal; nothing here cancels a completer, so it carries no state.
 */
public final class PendingSignal {
}
