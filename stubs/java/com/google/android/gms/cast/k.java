// Stand-in for Google Play services' Cast.Listener (shrunk name k): the cast listener type; the
// app calls none of its members.
package com.google.android.gms.cast;

public abstract class k {
}
