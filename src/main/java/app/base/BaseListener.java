/*
 * An empty interface: it declares no methods and extends nothing.
 */
package app.base;

public interface BaseListener {
}
