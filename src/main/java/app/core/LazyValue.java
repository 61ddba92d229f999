/*
 * Holds a value that its producer computes on first request and that later requests reuse.
 */
package app.core;

import app.sentinel.Sentinels;

import functions.ValueProducer;

/**
 * Computes its value once, on first use, and keeps it.
 */
public final class LazyValue {
    public final ValueProducer producer;
    /**
     * Sentinels.NULL marks "not yet computed", so a producer that returns null still runs only
     * once.
     */
    public Object value = Sentinels.NULL;

    public LazyValue(ValueProducer producer) {
        this.producer = producer;
    }

    /**
     * Synchronized, so callers racing on first use run the producer once. If produce throws, value
     * stays unset and the next call tries again.
     */
    public final synchronized Object getValue() {
        if (value == Sentinels.NULL) {
            value = producer.produce();
        }
        return value;
    }
}
