package com.obvovan.vid_add.other;

import android.app.Activity;
import android.util.Patterns;
import android.widget.EditText;

import com.obvovan.vid_add.R;

/**
 * Form checks: a failing field gets its message as error and focus, and the message is shown.
 */
public class Validations {

    /**
     * False when the field is empty or blank; name is the field's label.
     */
    public static boolean valEdit(Activity activity, EditText et, String name) {
        if (et.getText().toString().trim().length() > 0)
            return true;
        showError(activity, et, activity.getString(R.string.plz_enter) + " " + name);
        return false;
    }

    /**
     * False when the field is empty or holds no valid email address.
     */
    public static boolean valEditEmail(Activity activity, EditText et, String name) {
        if (!valEdit(activity, et, name))
            return false;
        if (Patterns.EMAIL_ADDRESS.matcher(et.getText().toString().trim()).matches())
            return true;
        showError(activity, et, activity.getString(R.string.plz_enter_valid) + " " + name);
        return false;
    }

    private static void showError(Activity activity, EditText et, String msg) {
        et.setError(msg);
        et.requestFocus();
        Const.showMsg(activity, msg);
    }
}
