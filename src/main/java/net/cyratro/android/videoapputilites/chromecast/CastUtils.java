/*
 * Turns a MediaSource into a Cast MediaInfo, and also checks Play Services, shows toasts and looks
 * up the app name for the cast flow. buildMediaInfo takes the content type from the URL extension
 * through MIME_TYPES. It treats a source as adaptive from its stream type or from
 * ADAPTIVE_EXTENSIONS, and for an adaptive source it probes the URL with isCorsRestricted and may
 * rewrite it through an entry of CORS_PROXIES. checkPlayServices shows a dialog when Play Services
 * is unavailable and uses getAppName for the message text. Its do-not-remind key is read before
 * any dialog is built. The three tables are filled once in static initializers and are only read
 * afterwards.
 */
package net.cyratro.android.videoapputilites.chromecast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.cyratro.android.videoapputilites.R;
import net.cyratro.android.videoapputilites.extractor.model.media.MediaSource;
import net.cyratro.android.videoapputilites.util.UrlUtils;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;
import net.cyratro.android.videoapputilites.util.stream.StreamInfo;
import net.cyratro.android.videoapputilites.util.stream.StreamInfoFactory;

/**
 * Helpers for casting media to a Chromecast device.
 */
public final class CastUtils {

    /**
     * Keyed by the lower-cased result of UrlUtils.getExtension; buildMediaInfo falls back to
     * video/mp4 for any extension not listed here, so a new format needs an entry to be sent with
     * its own content type.
     */
    private static final HashMap<String, String> MIME_TYPES;
    static {
        MIME_TYPES = new HashMap<String, String>() {
            {
                // Video
                put("flv", "video/x-flv");
                put("mp4", "video/mp4");
                put("mpeg", "video/mp4");
                put("ogg", "video/ogg");
                put("ogv", "video/ogg");
                put("webm", "video/webm");
                put("ts", "video/MP2T");
                put("3gp", "video/3gpp");
                put("mov", "video/quicktime");
                put("avi", "video/x-msvideo");
                put("wmv", "video/x-ms-wmv");
                put("m3u8", "application/x-mpegURL");
                put("dash", "application/dash+xml");
                put("mpd", "application/dash+xml");
                put("ism", "application/vnd.ms-sstr+xml");
                put("ismc", "application/vnd.ms-sstr+xml");
                // Image
                put("gif", "image/gif");
                put("jpeg", "image/jpeg");
                put("jpg", "image/jpeg");
                put("pjpeg", "image/pjpeg");
                put("png", "image/png");
                put("svg", "image/svg+xml");
                put("tiff", "image/tiff");
                put("ico", "image/vnd.microsoft.icon");
                put("wbmp", "image/vnd.wap.wbmp");
            }
        };
    }

    /**
     * Extensions that mark a source as adaptive even when its stream type is neither DASH nor HLS;
     * every entry here also has a content type in MIME_TYPES.
     */
    private static final ArrayList<String> ADAPTIVE_EXTENSIONS;
    static {
        ADAPTIVE_EXTENSIONS = new ArrayList<String>() {
            {
                add("m3u8");
                add("dash");
                add("mpd");
                add("ism");
                add("ismc");
            }
        };
    }
    private static final ArrayList<String> CORS_PROXIES;
    static {
        CORS_PROXIES = new ArrayList<String>() {
            {
                add("http://cors-proxy.example/");
            }
        };
    }

    /**
     * Builds the {@code MediaInfo} for the given media source. The metadata is a
     * {@link MediaMetadata} movie object holding the title, subtitle, studio and two images.
     * Adaptive streams are routed through a CORS proxy when the source does not allow
     * cross-origin access.
     */
    public static MediaInfo buildMediaInfo(MediaSource mediaObject, String title, String subtitle,
                                           String studio, String iconImageURL, String imageURL) {

        // Default for non-adaptive sources; only the adaptive branch below changes it.
        int mediaType = MediaInfo.STREAM_TYPE_BUFFERED;

        MediaMetadata movieMetadata = new MediaMetadata(
                MediaMetadata.MEDIA_TYPE_MOVIE);

        // May be replaced by a proxied URL below, while mediaObject.url keeps the original for the
        // extension checks and the StreamInfo lookup.
        String videoURL = mediaObject.url;

        movieMetadata.putString(
                MediaMetadata.KEY_SUBTITLE, subtitle);

        movieMetadata.putString(
                MediaMetadata.KEY_TITLE, title);

        movieMetadata.putString(
                MediaMetadata.KEY_STUDIO, studio);

        // A WebImage needs a url, so a missing image is left out
        if (!TextUtils.isEmpty(iconImageURL)) {
            movieMetadata.addImage(
                    new WebImage(Uri.parse(iconImageURL)));
        }

        if (!TextUtils.isEmpty(imageURL)) {
            movieMetadata.addImage(new WebImage(
                    Uri.parse(imageURL)));
        }

        // If getExtension yields M3U8 it is lowered to m3u8 and maps to application/x-mpegURL,
        // while an unlisted extension such as mkv gets null from the map and takes video/mp4.
        String fileExt = UrlUtils.getExtension(mediaObject.url).toLowerCase();
        String mimeType = MIME_TYPES.get(fileExt);
        if (mimeType == null) {
            mimeType = "video/mp4";
        }

        // Determine if this source is an adaptive bit stream.
        boolean isAdaptive = MediaSource.StreamType.DASH == mediaObject.type
                ||   MediaSource.StreamType.HLS == mediaObject.type;

        // The extension check catches sources typed otherwise; for example, a URL with extension
        // mpd on a source that is neither DASH nor HLS is still treated as adaptive.
        if (!isAdaptive) {
            String ext = UrlUtils.getExtension(mediaObject.url).toLowerCase();
            isAdaptive = (ADAPTIVE_EXTENSIONS.indexOf(ext) >= 0);
        }

        // Starts true, so an adaptive source ends up as STREAM_TYPE_LIVE unless it is HLS and a
        // StreamInfo reports isLive false; a DASH or extension-detected source is always sent as
        // live.
        boolean is_live = true;

        if (isAdaptive) {

            // isCorsRestricted makes an HTTP request to the stream URL, so building the MediaInfo
            // for an adaptive source waits on that request; a failed request counts as restricted
            // and leads to proxying.
            if (isCorsRestricted(videoURL)) {
                boolean useHttps = videoURL.startsWith("https");
                String remoteUrl = videoURL.replace("http://", "").replace("https://", "");
                // Randomly choose a proxy.
                int nextProxy = 0;
                Random rand = new Random();
                // Yields an index from 0 to size - 1; with the single entry in CORS_PROXIES this
                // is nextInt(1), which always returns 0.
                nextProxy = rand.nextInt((CORS_PROXIES.size() - 1) - 0 + 1) + 0;
                String cast_proxy = CORS_PROXIES.get(nextProxy);
                // Modify the CORS proxy URL to use HTTPS.
                if (useHttps) {
                    cast_proxy = cast_proxy.replace("http://", "https://");
                }
                // Apply the CORS proxy to the request URI.
                videoURL = cast_proxy + remoteUrl;
            }
            // Determine if this is a live stream...
            if (mediaObject.type == MediaSource.StreamType.HLS) {
                // Use any provided StreamInfo.
                StreamInfo streamInfo = mediaObject.streamInfo;
                // Otherwise, create one...
                if (streamInfo == null) {
                    // Built from the original URL rather than the proxied one; if the factory
                    // returns null, is_live stays true and the stream is sent as live.
                    streamInfo = StreamInfoFactory.create(mediaObject.url, true);
                }
                if (streamInfo != null) {
                    is_live = streamInfo.isLive;
                }
            }
            mediaType = is_live
                    ? MediaInfo.STREAM_TYPE_LIVE
                    : MediaInfo.STREAM_TYPE_BUFFERED;
        }

        // The content id is videoURL, which for a proxied stream is the proxy URL rather than
        // mediaObject.url.
        MediaInfo.Builder builder = new MediaInfo.Builder(
                videoURL);
        builder.setStreamType(mediaType);
        builder.setContentType(mimeType);
        builder.setMetadata(movieMetadata);

        return builder.build();
    }

    /**
     * Returns application name
     */
    private static String getAppName(Context context) {
        // An empty label falls through to the package name, which is then replaced by the
        // label when the lookup succeeds.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        if (TextUtils.isEmpty(appName)) {
            appName = context.getPackageName();
            PackageManager pm = context.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo ai;
            try {
                // A missing package leaves ai null, so the package name set above is returned
                // unchanged.
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                ai = null;
            }
            if (ai != null) {
                appName = pm.getApplicationLabel(ai).toString();
            }
        }
        return appName;
    }

    /**
     * message is a string resource id, resolved with getString before the long toast is shown.
     */
    public static void showToast(Context context, int message) {

        Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
    }

    /**
     * Checks whether GooglePlayServices is installed. If it is not installed, it prompts the user
     * to install/update/enable the service, unless the user asked not to be reminded.
     *
     * @param activity the Activity from which this check is initiated.
     * @return true if GooglePlayServices is available.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkPlayServices(final Activity activity) {

        int status = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);

        // Any status other than SUCCESS makes the method return false, whether or not a dialog is
        // shown.
        if (status != ConnectionResult.SUCCESS) {

            com.google.android.libraries.cast.companionlibrary.a.c prefs =
                    new com.google.android.libraries.cast.companionlibrary.a.c(
                            activity);
            // The key and false default read here match the key that the do-not-remind button
            // passes along with Boolean.TRUE further down.
            if (prefs.a(
                    "chromecast-disable-gps-error-alert", false)) {

                // The user has disabled the warning, so...
                return false;
            }

            // Request code 0; each listener below null-checks this intent before calling send or
            // cancel.
            final PendingIntent errorPendingIntent = GooglePlayServicesUtil
                    .getErrorPendingIntent(status, activity, 0);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            Resources appRes = activity.getResources();
            String title = null;
            // Only the missing, update-required and disabled statuses get a title; any other
            // status leaves title null.
            switch (status) {

                case ConnectionResult.SERVICE_MISSING: {
                    title = appRes
                            .getString(R.string.common_google_play_services_install_title);
                    break;
                }

                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                    title = appRes
                            .getString(R.string.common_google_play_services_update_title);
                    break;
                }

                case ConnectionResult.SERVICE_DISABLED: {
                    title = appRes
                            .getString(R.string.common_google_play_services_enable_title);
                    break;
                }
            }

            builder.setTitle(title);

            String mMsg = "";
            String app = getAppName(activity);
            Resources res = activity.getResources();

            // Each listed status formats its text with the app name; the default text takes no
            // argument.
            switch (status) {
                case ConnectionResult.SERVICE_MISSING:
                    mMsg = res
                            .getString(R.string.common_google_play_services_install_text, app);
                    break;
                case ConnectionResult.SERVICE_UPDATING:
                    mMsg = res
                            .getString(R.string.common_google_play_services_updating_text, app);
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    mMsg = res
                            .getString(R.string.common_google_play_services_update_text, app);
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    mMsg = res
                            .getString(R.string.common_google_play_services_unsupported_text, app);
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    mMsg = res
                            .getString(R.string.common_google_play_services_enable_text, app);
                    break;
                default:
                    mMsg = res
                            .getString(R.string.common_google_play_services_unknown_issue);
            }

            builder.setMessage(mMsg);

            int buttonText;

            // SERVICE_UPDATING and SERVICE_INVALID have no case here and get the plain OK label.
            switch (status) {
                case 42:
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    buttonText = R.string.common_google_play_services_update_button;
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    buttonText =
                            R.string.common_google_play_services_enable_button;
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    buttonText = R.string.common_google_play_services_install_button;
                    break;
                default:
                    buttonText = R.string.common_ok;
            }

            // Fires the Play Services resolution intent when there is one; a CanceledException is
            // only printed, and the dialog is dismissed in both cases.
            builder.setPositiveButton(buttonText,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                if (errorPendingIntent != null) {

                                    errorPendingIntent.send();
                                }
                            } catch (PendingIntent.CanceledException e) {

                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.do_not_remind_me_button,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Cancels the intent and then passes Boolean.TRUE with the
                                    // same key that the check at the top of the method reads.
                                    if (errorPendingIntent != null) {

                                        errorPendingIntent.cancel();
                                    }
                                    prefs.a(
                                            "chromecast-disable-gps-error-alert",
                                            Boolean.TRUE);
                                    dialog.dismiss();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                            // Backing out cancels the intent but, unlike the negative button,
                            // passes nothing to prefs.
                            if (errorPendingIntent != null) {

                                errorPendingIntent.cancel();
                            }
                        }
                    });

            builder.show();
            // show() does not block, so the caller gets false before the user picks a button.
            return false;
        }
        return true;
    }

    /**
     * Checks for CORS support. Returns false if the host answers with an
     * {@code Access-Control-Allow-Origin} header of {@code *}, true otherwise
     * (also when the request fails).
     *
     * @param videoURL {String} URI - The location the of the video media resource.
     */
    private static boolean isCorsRestricted(String videoURL) {
        // Starts true so that an IOException, which is only printed, leaves the source treated as
        // restricted.
        boolean corsIsRestricted = true;
        HttpResponse response = new HttpResponse();

        try {
            Map<String, List<String>> headers = HttpClient
                    .execute(videoURL, response).responseHeaders;
            // Only the first header value is compared and only an exact * counts as open; a header
            // naming a specific origin, or no header at all, returns true.
            List<String> hasSharingSupport = headers.get("Access-Control-Allow-Origin");
            corsIsRestricted = !(hasSharingSupport != null && hasSharingSupport.size() > 0 && "*"
                    .equals(hasSharingSupport.get(0)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return corsIsRestricted;
    }
}
