// Stand-in for the Cast Companion Library's VideoCastConsumerImpl (shrunk name a.d): the base of
// cast callbacks; subclasses override what they need.
package com.google.android.libraries.cast.companionlibrary.cast.a;

public abstract class d {

  /** The remote media status changed. Does nothing unless overridden. */
  public void b(int mediaStatus, int idleReason) {
  }
}
