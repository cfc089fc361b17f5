/*
 * Callback pair that passes a SuperEditFrameLayout either to a touch check or to a delete handler.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;

public interface ContainEditListener {
	void checkTouch(SuperEditFrameLayout containEditView);
	
	void deleteEdit(SuperEditFrameLayout containEditView);

}
