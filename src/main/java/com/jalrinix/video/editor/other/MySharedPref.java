/*
 * Keeps string values in one private SharedPreferences file named by Const.spName, opened again
 * from the given context on each call. Writes use commit, which completes before the method
 * returns.
 */
package com.jalrinix.video.editor.other;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPref {

    public void saveData(Context context,String key, String value) {
        SharedPreferences softPref = context.getSharedPreferences(Const.spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = softPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getData(Context context,String key, String data) {
        SharedPreferences softPref = context.getSharedPreferences(Const.spName, Context.MODE_PRIVATE);
        // data is the fallback returned when the key is absent.
        return softPref.getString(key, data);
    }


    public void DeleteData(Context context) {
        SharedPreferences softPref = context.getSharedPreferences(Const.spName, Context.MODE_PRIVATE);
        // This empties the whole preferences file, including keys not written through this class.
        softPref.edit().clear().commit();
    }

    public void NullData(Context context,String key) {
        SharedPreferences softPref = context.getSharedPreferences(Const.spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = softPref.edit();
        // Putting null removes the key, so getData then returns its fallback.
        editor.putString(key, null);
        editor.commit();
    }
}
