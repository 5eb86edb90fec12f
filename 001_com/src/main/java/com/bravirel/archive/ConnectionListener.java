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
    void onChannel(Config from, SessionChannel chn, TypeCode type);
    void onHandle(Config from, ChannelHandle chn, TypeCode type);
    void onTrack(Config from, TrackInfo desc, ItemList2 settings, PacketHeader span);
    void onNamedTrack(Config from, String path, ItemList2 settings, PacketHeader span, ReplyContext req);
    void onNamedItems(Config from, String path, ItemList2 distribution,
            PacketHeader span);
    void onInfo(Config from, String path, InfoRecord info);
    void onTrackEntry(Config from, TrackInfo key, RecordEntry entry, PacketHeader span);
    void onNamedEntry(Config from, String path, RecordEntry entry, PacketHeader span, ReplyContext req);
    void onNamedEntryPlain(Config from, String path, RecordEntry entry, PacketHeader span);
    void onTrackData(Config from, TrackInfo key, NamedBlob span);
    void onTrackDescriptors(Config from, TrackInfo key, Descriptor[] idfb);
    void onTrackUpdate(Config from, TrackInfo key, NamedBlob span);
    void onNamedReply(Config from, String queryString, ReplyContext req);
    void onError(Config from, IOException ioe);
    void onReady(Config from);
    
    void onNameMessage(Config from, NameMessage msg);
    void onKind(Config from, Kind type);
    void onTrackFlag(Config from, TrackInfo desc, boolean wasPublic);
    
    void onStatus(int status, StatusRecord last);
}
