package com.bravirel.archive;

import com.bravirel.markup.ObjectWrapper;
import java.io.IOException;

/**
 * The event listener interface for objects that are notified of the events
 * of a connection.
 */
public interface ConnectionListener {
    void onMessage(ObjectWrapper data);
    void onRawData(Config from, String message, int type, byte[] data);
    void onReply(Config from, ReplyContext req);
    void onChannel(Config from, Channel chn, TypeCode type);
    void onHandle(Config from, Channel chn, TypeCode type);
    void onTrack(Config from, TrackInfo desc, ItemList2 settings, RecordHeader span);
    void onNamedTrack(Config from, String path, ItemList2 settings, RecordHeader span, ReplyContext req);
    void onNamedItems(Config from, String path, ItemList2 distribution,
            RecordHeader span);
    void onInfo(Config from, String path, FileHeader info);
    void onTrackEntry(Config from, TrackInfo key, RecordEntry entry, RecordHeader span);
    void onNamedEntry(Config from, String path, RecordEntry entry, RecordHeader span, ReplyContext req);
    void onNamedEntryPlain(Config from, String path, RecordEntry entry, RecordHeader span);
    void onTrackData(Config from, TrackInfo key, NamedBlob span);
    void onTrackDescriptors(Config from, TrackInfo key, Descriptor[] descriptors);
    void onTrackUpdate(Config from, TrackInfo key, NamedBlob span);
    void onNamedReply(Config from, String queryString, ReplyContext req);
    void onError(Config from, IOException ioe);
    void onReady(Config from);
    
    void onNameMessage(Config from, NameMessage msg);
    void onKind(Config from, Kind type);
    void onTrackFlag(Config from, TrackInfo desc, boolean wasPublic);
    
    void onStatus(int status, StatusInfo last);
}
