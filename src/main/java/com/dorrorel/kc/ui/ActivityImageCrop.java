/*
 * Hosts FragmentImageCrop. The intent extras (image_type, image_uri, image_edit) become its
 * arguments; the fragment sets the result and is offered back presses first.
 */
package com.dorrorel.kc.ui;

import android.os.Bundle;

import com.dorrorel.kc.ui.fragment.FragmentImageCrop;

public class ActivityImageCrop extends ActivityAtlas {

	/**------------------------------------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Callers name no fragment, so the crop fragment is named here before ActivityAtlas reads it.
		getIntent().putExtra(ARGS_CLASS_NAME, FragmentImageCrop.class.getName());
		super.onCreate(savedInstanceState);
	}

	/**------------------------------------------------*/

}
