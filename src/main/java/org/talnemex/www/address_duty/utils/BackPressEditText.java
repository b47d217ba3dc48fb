package org.talnemex.www.address_duty.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackPressEditText extends EditText {
    /**
     * Listener
     */
    private OnBackPressListener _listener;
 
    /**
     * BackPressEditText constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public BackPressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 
    /**
     * BackPressEditText constructor
     * @param context
     * @param attrs
     */
    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    /**
     * BackPressEditText constructor
     * @param context
     */
    public BackPressEditText(Context context) {
        super(context);
    }
 
    /**
     * Handle key pre-ime to intercept back key event
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the input method handles the key, so back is seen even while the
        // keyboard is open. There is no action check, so the listener fires for both the down and
        // the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(_listener != null) {
                _listener.onBackPress();
            }
        }
 
        // The event is never consumed here; the default handling, such as closing the keyboard,
        // still runs.
        return super.onKeyPreIme(keyCode, event);
    }
 
    /**
     * Set the listener
     * @param listener
     */
    public void setOnBackPressListener(OnBackPressListener listener) {
        // Passing null stops notifications.
        _listener = listener;
    }
 
    /**
     * BackPressEditText listener
     */
    public interface OnBackPressListener {
        /**
         * Handle with on back press event
         */
        public void onBackPress();
    }
}
