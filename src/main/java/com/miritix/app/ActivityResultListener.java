/*
 * Lets fragments receive the results that Activity.onActivityResult passes on to them.
 */
package com.miritix.app;

import android.content.Intent;

public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
