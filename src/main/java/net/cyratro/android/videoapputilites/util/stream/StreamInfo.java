package net.cyratro.android.videoapputilites.util.stream;

import java.io.Serializable;

/**
 * What is known about a stream: whether it is live.
 */
public class StreamInfo implements Serializable {
    public boolean isLive;
}
