/*
 * Holds one shared NamedSymbol constant, NULL, built with the label "NULL" and 1.
 */
package app.sentinel;

import app.symbol.NamedSymbol;

public abstract class Sentinels {
    public static final NamedSymbol NULL = new NamedSymbol("NULL", 1);
}
