/*
 * A BaseChannel that sends string requests and tagged file-info blocks, and turns incoming packets
 * and request replies into SessionCallback calls. sendString records each request's value and type
 * in an Envelope under KEY_A and KEY_B; onRequest and onPacket read the path and type from the
 * Envelope they receive under the same keys.
 */
package com.bravirel.archive;

import java.io.IOException;

class SessionHandler extends BaseChannel  {
    static final int TYPE_FILE_LIST  = 2;
    static final int TYPE_FILE_INFO  = 3;
    static final int TYPE_FILE_DATA  = 4;
    static final int TYPE_FILE_END   = 5;

    static final int TYPE_ERROR      = 21;

    static final int TYPE_CANCEL     = 6;

    
    private SessionCallback callback;

    SessionHandler(Endpoint outgoing, SessionCallback callback) {
        super(outgoing, 2, 1, 272, 2262);
        this.callback = callback;
    }

    /**
     * Sends a TYPE_FILE_LIST request carrying the given path.
     * @param path Remote path to the file.
     */
    void sendName(final String path) {
        sendString(TYPE_FILE_LIST, path);
    }

    void sendPath(final String path) {
        sendString(TYPE_FILE_DATA, path);
    }

    void sendMessage(final String message) {
        sendString(1, message);
    }

    void sendDone() {
        sendCode(TYPE_FILE_LIST);
    }

    /**
     * Tags 1 and 2 come from the uncompressed blob's name and bytes, 3 and 4 from the compressed
     * one, and 5 from every descriptor written back to back; with all arguments null the map stays
     * empty and nothing is sent.
     */
    void sendFileInfo(final NamedBlob infoUncompressed, final NamedBlob infoCompressed, final Descriptor[] descriptors) {
        final TagMap map = new TagMap();
        if (infoUncompressed != null) {
            map.put(new TaggedBytes(1, infoUncompressed.getName()));
            map.put(new TaggedBytes(2, infoUncompressed.getBytes()));
        }
        if (infoCompressed != null) {
            map.put(new TaggedBytes(3, infoCompressed.getName()));
            map.put(new TaggedBytes(4, infoCompressed.getBytes()));
        }
        if (descriptors != null) {
            final PacketWriter w = new PacketWriter();
            for (int i = 0; i < descriptors.length; i++)
                descriptors[i].writeTo(w);
            map.put(new TaggedBytes(5, w.toByteArray()));
        }
        if (map.size() != 0)
            sendTags(TYPE_FILE_DATA, map);
    }

    protected void onRequest(final ReplyContext req, final TagMap map, final int type,
            final Envelope span) {
        switch (type) {
        // Only TYPE_FILE_END replies reach the callback, with the path taken from KEY_A; other
        // types are ignored.
        case TYPE_FILE_END:
            final String path = span.getString(Envelope.KEY_A);
            callback.onNamedReply(path, req);
            break;
        default:
            break;
        }
    }

    protected void onPacket(final DataMessage message, final Envelope span) throws IOException {
        final ByteReader in = message.getReader();
        switch (message.getType()) {
            case TYPE_FILE_INFO:
                final TagMap map = new TagMap(in);
                callback.onFileInfo(map);
                break;
            case TYPE_CANCEL:
                final TrackInfo key = new TrackInfo(in);
                final TagMap msg = new TagMap(in);
                // The request type under KEY_B picks the reading: TYPE_FILE_LIST gives a blob from
                // tags 3 and 4, TYPE_FILE_DATA gives descriptors from tag 5, 1 gives a blob from
                // tags 1 and 2, and any other type makes no callback.
                switch (span.getInt(Envelope.KEY_B)) {
                case TYPE_FILE_LIST:
                    callback.onTrackData(key, new NamedBlob(msg
                            .getString(3), msg.getBytes(4)));
                    break;
                case TYPE_FILE_DATA:
                    Descriptor[] descriptors = new Descriptor[0];
                    // A missing tag 5 leaves an empty array, so the callback never receives null.
                    if (msg.containsTag(5)) {
                        // The count is rounded down: 40 bytes give two descriptors and leave 8
                        // bytes unread.
                        ByteReader reader = msg.getTag(5).openStream();
                        // each descriptor takes 16 bytes
                        descriptors = new Descriptor[reader.available() / 16];
                        for (int i = 0; i < descriptors.length; i++)
                            descriptors[i] = new Descriptor(reader);
                    }
                    callback.onTrackDescriptors(key, descriptors);
                    break;
                case 1:
                    callback.onTrackUpdate(key, new NamedBlob(msg
                            .getString(1), msg.getBytes(2)));
                    break;
                }
                break;
            default:
            return;
        }
    }

    private void sendString(final int type, final String value) {
        PacketWriter w = new PacketWriter();
        // The body is a four-byte type, then the value with a one-byte length prefix; the packet
        // itself always goes out as TYPE_ERROR, while the Envelope keeps the value and the real
        // type.
        w.writeInt(type);
        w.writeByteLengthStringDefault(value);
        Envelope span = new Envelope();
        span.put(Envelope.KEY_A, value);
        span.putInt(Envelope.KEY_B, type);
        sendBytes(TYPE_ERROR, w.toByteArray(), span);
    }
}
