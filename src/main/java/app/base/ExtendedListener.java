/*
 * An empty interface with no methods; it does not extend BaseListener.
 */
package app.base;

public interface ExtendedListener {
}
