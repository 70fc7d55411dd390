package com.evvelia.shop.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Holds one shared Toast so each new message replaces the visible one instead of queueing behind
 * it.
 */
public class MyToast {
	private Context mContext;
	private Toast currentToast;//当前Toast
	// 全局缓存Toast实例,防止重复显示
	@SuppressLint("StaticFieldLeak")
	private static MyToast mInstance = null;

	private MyToast(Context context){
		mContext = context;
	}

	public static void init(Context context){
		mInstance = new MyToast(context);
	}

	/**
	 * init must run first; otherwise mInstance is null and this throws. A null message shows
	 * fallback text, and an empty one updates the toast without showing it.
	 */
	public static void showMsg(String msgStr){
		if (null==msgStr){
			msgStr = "异常信息";
		}
		if (null == mInstance.currentToast){
			mInstance.currentToast = Toast.makeText(mInstance.mContext, msgStr, Toast.LENGTH_SHORT);
			mInstance.currentToast.setGravity(Gravity.CENTER, 0, 0);

			// Where the platform gives the text toast a view, it is a LinearLayout whose first child
			// is the message TextView; newer platforms give none and keep their own text size.
			LinearLayout linearLayout = (LinearLayout) mInstance.currentToast.getView();
			if (linearLayout != null) {
				TextView messageTextView = (TextView) linearLayout.getChildAt(0);
				messageTextView.setTextSize(16);
			}
		}
		else{
			mInstance.currentToast.setText(msgStr);
			mInstance.currentToast.setDuration(Toast.LENGTH_SHORT);
		}
		if (!msgStr.equals("")){
			mInstance.currentToast.show();
		}
	}
}
