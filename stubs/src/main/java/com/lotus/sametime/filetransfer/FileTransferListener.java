package com.lotus.sametime.filetransfer;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. Told of the events of one file transfer, on either side.
 */
public interface FileTransferListener {

    void fileTransferStarted(FileTransferEvent event);

    void bytesTransferredUpdate(FileTransferEvent event);

    void fileTransferCompleted(FileTransferEvent event);

    void fileTransferDeclined(FileTransferEvent event);

    void fileTransferStopped(FileTransferEvent event);
}
