/*
 * Callback pair that passes an ExpressionImageView either to a delete-touch handler or to a touch
 * check.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ExpressionImageView;

public interface ExpressionsImageListener {
	
	void deleteTouch(ExpressionImageView expImageView);
	
	void checkTouch(ExpressionImageView expImageView);
}
