package ui.notify.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the styled toast library the launcher uses (not served by any registry): its error
 * and warning toasts, both plain Toasts here.
 */
public class ToastHelper {

    public static Toast showError(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast showWarning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
