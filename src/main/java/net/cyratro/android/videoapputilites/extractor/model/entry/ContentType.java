package net.cyratro.android.videoapputilites.extractor.model.entry;

/**
 * What a video entry stands for: a video page or player, a playlist, or a direct video file.
 */
public enum ContentType {
    VIDEO,
    PLAYLIST,
    SINGLE_VIDEO
}
