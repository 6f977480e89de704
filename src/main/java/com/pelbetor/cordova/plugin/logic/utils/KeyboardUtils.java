/*
 * Shows or hides the soft keyboard through InputMethodManager, logging any failure instead of
 * throwing it.
 */
package com.pelbetor.cordova.plugin.logic.utils;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class KeyboardUtils {
	/**
	 * Focus is requested first so the keyboard targets this field, and flag 0 asks for a plain,
	 * non-forced show.
	 */
	public static void  showKeyBoard(Context ctx, final EditText myEditText){
		try {
			myEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput( myEditText, 0);
		} catch (Exception e) {
			Log.e("KeyboardUtils", e.getMessage());
		}
	}
	
	public static void hideKeyBoard(Context ctx, IBinder iBinder){
		 try {
			 InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			 mgr.hideSoftInputFromWindow(iBinder, 0);
		} catch (Exception e) {
			Log.e("KeyboardUtils", e.getMessage());
		}
    }
	
		
	/**
	 * A null field is ignored. A field not attached to a window has a null token.
	 */
	public static void hideKeyBoard(Context activity, EditText myEditText){
		if (myEditText != null){
			hideKeyBoard(activity, myEditText.getWindowToken());
		}
	}

}
