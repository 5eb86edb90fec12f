package com.lotus.sametime.filetransfer;

/*
 * Stand-in: part of the toolkit of the network of ImController, which
 * can't be had. Told of each file another user offers.
 */
public interface FileTransferServiceListener {

    void fileTransferReceived(FileTransferEvent event);
}
