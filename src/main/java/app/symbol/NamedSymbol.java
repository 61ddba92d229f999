/*
 * Marker whose string form is its name; toString ignores the kind number stored beside it.
 */
package app.symbol;

/**
 * A marker object known by its name.
 */
public final class NamedSymbol {
    public final String name;
    public final int kind;

    public NamedSymbol(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final String toString() {
        return name;
    }
}
