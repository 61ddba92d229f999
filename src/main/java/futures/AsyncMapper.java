/*
 * Maps one input object to a ListenableResult that finishes later.
 */
package futures;

import listenable.ListenableResult;

public interface AsyncMapper {
    ListenableResult apply(Object input);
}
