package com.bravirel.archive;

/**
 * Takes the answers of the user-info service ({@link SessionHandler}).
 */
interface SessionCallback {
    void onNamedReply(String path, ReplyContext reply);

    void onFileInfo(TagMap info);

    void onTrackData(TrackInfo info, NamedBlob data);

    void onTrackDescriptors(TrackInfo info, Descriptor[] descriptors);

    void onTrackUpdate(TrackInfo info, NamedBlob data);
}
