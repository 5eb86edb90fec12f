/*
 * Declares the callbacks for what the stored-list service delivers: the add, update and removal of
 * single records with a status, the end of batches, file listings, transfers, requests and
 * deletions by path, tag acknowledgements, and whole record arrays with a stamp and a request id.
 */
package com.bravirel.net;

import com.bravirel.archive.BaseRecordProperty;
import com.bravirel.archive.StatusInfo;
import com.bravirel.archive.TagMap;

/**
 * Takes what the stored-list service ({@link MessageChannel}) receives.
 */
public interface MessageHandler {
    void itemAdded(BaseRecordProperty record, StatusInfo status);

    void itemUpdated(BaseRecordProperty record, StatusInfo status);

    void itemRemoved(BaseRecordProperty record, StatusInfo status);

    void batchesFinished();

    void listingReceived(String path, FileEntry entry);

    void ackReceived(TagMap tags);

    void fileReceived(String path, FileEntry entry);

    void fileRequested(String path);

    void itemsReceived(BaseRecordProperty[] records, int stamp, int requestId);

    void fileDeleted(String path);
}
