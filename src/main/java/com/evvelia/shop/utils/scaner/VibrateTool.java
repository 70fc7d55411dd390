/*
 * Vibrates the device once for the given milliseconds through the system vibrator service.
 */
package com.evvelia.shop.utils.scaner;

import android.content.Context;
import android.os.Vibrator;

public class VibrateTool {
	private static Vibrator vibrator;
	
	public static void vibrateOnce(Context ctx,int vibrateMs){
		vibrator=(Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// With no vibrator service the lookup yields null and nothing happens.
		if(vibrator!=null){vibrator.vibrate(vibrateMs);}
	}
}
