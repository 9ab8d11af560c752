package net.cyratro.android.videoapputilites.update;

import java.io.IOException;

import net.cyratro.android.videoapputilites.update.model.VersionInfo;
import net.cyratro.android.videoapputilites.util.http.HttpClient;
import net.cyratro.android.videoapputilites.util.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the version info JSON object from the update url
 */
public class UpdateChecker {
  private final String url;

  public UpdateChecker(String url) {
    this.url = url;
  }

  /**
   * Fetches and parses the version info; versionCode is required, the other keys optional.
   * @throws UpdateCheckException on a network or HTTP error or bad JSON
   */
  public VersionInfo check() throws UpdateCheckException {
    String body;
    try {
      body = HttpClient.request(url, new HttpResponse());
    } catch (IOException e) {
      throw new UpdateCheckException(e);
    }

    try {
      JSONObject json = new JSONObject(body);
      VersionInfo info = new VersionInfo();
      info.versionCode = json.getInt("versionCode");
      info.versionName = optString(json, "versionName");
      info.changes = optString(json, "changes");
      info.downloadUrl = optString(json, "downloadUrl");
      info.message = optString(json, "message");
      info.title = optString(json, "title");
      info.actionTitle = optString(json, "actionTitle");
      info.actionUrl = optString(json, "actionUrl");
      info.coseApp = json.optBoolean("coseApp", false);
      return info;
    } catch (JSONException e) {
      throw new UpdateCheckException(e);
    }
  }

  /* The key's string value, null when missing or JSON null */
  private static String optString(JSONObject json, String key) throws JSONException {
    return json.isNull(key) ? null : json.getString(key);
  }
}
