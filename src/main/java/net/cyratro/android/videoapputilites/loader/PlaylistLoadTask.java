/*
 * Loads a playlist for a query through the shared ExtractorRegistry on a background thread and
 * reports to a PlaylistListener. AsyncTask sets the order: onStart is called on the UI thread
 * before loadPlaylist runs on a worker thread, and onPostExecute hands the resulting list to the
 * listener on the UI thread.
 */
package net.cyratro.android.videoapputilites.loader;

import android.os.AsyncTask;

import java.util.List;

import net.cyratro.android.videoapputilites.extractor.ExtractorRegistry;

public final class PlaylistLoadTask extends AsyncTask {
    private String error = null;
    private PlaylistListener listener;
    private String query;

    public PlaylistLoadTask(PlaylistListener listener, String query) {
        this.listener = listener;
        this.query = query;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return ExtractorRegistry.getInstance().loadPlaylist(query);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        List list = (List) obj;
        super.onPostExecute(list);
        if (error != null) {
            listener.onError();
            return;
        }
        listener.onLoaded(list);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }
}
