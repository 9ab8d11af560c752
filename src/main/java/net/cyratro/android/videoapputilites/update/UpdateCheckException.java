package net.cyratro.android.videoapputilites.update;

/** Thrown when the version info can't be fetched or read
 */
public class UpdateCheckException extends Exception {
  public UpdateCheckException(String message) {
    super(message);
  }

  public UpdateCheckException(Throwable cause) {
    super(cause);
  }
}
