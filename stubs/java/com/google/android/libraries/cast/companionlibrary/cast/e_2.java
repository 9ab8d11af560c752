// Stand-in for the Cast Companion Library's tracks manager (shrunk name e_2): keeps whether
// captions are on.
package com.google.android.libraries.cast.companionlibrary.cast;

public class e_2 {

  private boolean captionsEnabled;

  /** True when captions are on. */
  public boolean b() {
    return captionsEnabled;
  }

  /** Turns captions on or off (for tests). */
  public void a(boolean enabled) {
    captionsEnabled = enabled;
  }
}
