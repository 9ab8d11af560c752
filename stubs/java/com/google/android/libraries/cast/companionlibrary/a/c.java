// Stand-in for the Cast Companion Library's preferences helper (shrunk name a.c): booleans in the
// default SharedPreferences.
package com.google.android.libraries.cast.companionlibrary.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class c {

  private final SharedPreferences preferences;

  public c(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public boolean a(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  /** Stores the value, or removes the key when value is null. */
  public void a(String key, Boolean value) {
    SharedPreferences.Editor editor = preferences.edit();
    if (value == null) {
      editor.remove(key);
    } else {
      editor.putBoolean(key, value);
    }
    editor.apply();
  }
}
