/*
 * Holds a Bundle for subclasses to fill; a null bundle passed in is replaced by defaultBundle(),
 * called from the constructor.
 */
package com.miritix.app;

import android.os.Bundle;

public class BaseBuilder {

	protected Bundle bundle;		

	public BaseBuilder() {
		bundle = defaultBundle();
	}
	
	public BaseBuilder(Bundle bundle) {
		this.bundle = bundle;
		if(this.bundle == null)
			this.bundle = defaultBundle();
	}
	
	public Bundle bundle() {
		return bundle;
	}
	
	public Bundle defaultBundle() {
		return new Bundle();
	}	
}
