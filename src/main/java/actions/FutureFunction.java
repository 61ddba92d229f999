/*
 * Declares a function that maps one input object to one output object.
 */
package actions;

public interface FutureFunction {
    Object transform(Object input);
}
