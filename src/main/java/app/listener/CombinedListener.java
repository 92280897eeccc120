/*
 * Merges ExtendedListener and BaseListener into one interface type, adding no members of its own.
 */
package app.listener;

import app.base.BaseListener;
import app.base.ExtendedListener;

public interface CombinedListener extends ExtendedListener, BaseListener {}
