/*
 * Contract for receiving forwarded activity results; implemented by ShareQQ and
 * ShareWB.ActivityResult.
 */
package com.pellaro.utils;

import android.content.Intent;

public interface IActivityResultHandler {
	void onActivityResult(int requestCode,int resultCode,Intent intent);	
}
