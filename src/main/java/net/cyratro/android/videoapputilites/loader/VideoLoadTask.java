/*
 * Runs ExtractorRegistry.extractVideo for a query on a background thread and passes the
 * ExtractionResult to a VideoCallback. AsyncTask calls onPreExecute on the UI thread first, so
 * onStart is called before the work begins. onPostExecute then runs on the UI thread and receives
 * the value doInBackground returned.
 */
package net.cyratro.android.videoapputilites.loader;

import android.os.AsyncTask;

import net.cyratro.android.videoapputilites.extractor.ExtractorRegistry;
import net.cyratro.android.videoapputilites.extractor.model.media.ExtractionResult;

public final class VideoLoadTask extends AsyncTask {
    private VideoCallback listener;
    private String query;
    private String error = null;

    public VideoLoadTask(VideoCallback listener, String query) {
        this.listener = listener;
        this.query = query;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return ExtractorRegistry.getInstance().extractVideo(query);
    }

    @Override
    protected final void onPostExecute(Object extractionResult) {
        ExtractionResult videos = (ExtractionResult) extractionResult;
        super.onPostExecute(videos);
        if (this.error != null) listener.onError();
        else listener.onLoaded(videos);
    }
}
