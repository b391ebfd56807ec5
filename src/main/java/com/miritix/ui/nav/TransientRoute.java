/*
 * Route whose hasUi returning false skips fragment and stack changes.
 */
package com.miritix.ui.nav;

public interface TransientRoute  {
   public boolean hasUi();
}
