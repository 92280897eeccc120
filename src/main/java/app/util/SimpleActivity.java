/*
 * Adds nothing to BaseActivity; subclasses get its permission checks and finish-on-click handlers.
 */
package app.util;

import app.base.BaseActivity;

public abstract class SimpleActivity extends BaseActivity {

}
