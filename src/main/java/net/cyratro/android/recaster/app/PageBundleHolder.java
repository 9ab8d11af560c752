/*
 * Holds a saved Bundle and extracts the per-page Bundles stored in its "pages" array.
 */
package net.cyratro.android.recaster.app;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public final class PageBundleHolder implements Serializable {
    public Bundle state = null;

    public PageBundleHolder() {
    }

    public PageBundleHolder(Bundle state) {
        this.state = state;
    }

    /**
     * Returns null when there is no state or no "pages" entry. If an element is not a Bundle, the
     * exception is printed and the array comes back filled only up to that element, with the rest
     * null.
     */
    public final Bundle[] getPages() {
        Bundle[] pages = null;
        if (state != null) {
            try {
                Parcelable[] parcels = state.getParcelableArray("pages");
                if (parcels != null) {
                    pages = new Bundle[parcels.length];
                    for (int pageNum = 0; pageNum < parcels.length; pageNum++) {
                        pages[pageNum] = (Bundle)parcels[pageNum];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pages;
    }
}
