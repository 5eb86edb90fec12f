package com.lotus.sametime.filetransfer;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. The file transfer an event is of.
 */
public class FileTransferEvent {

    private final FileTransfer transfer;

    public FileTransferEvent(FileTransfer transfer) {
        this.transfer = transfer;
    }

    public FileTransfer getFileTransfer() {
        return transfer;
    }
}
