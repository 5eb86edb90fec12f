package com.bravirel.archive;

import java.io.File;

/**
 * A file or directory tree: how many files it holds and their total size.
 */
public class FileNode {
    private int fileCount;
    private int size;

    public FileNode(File root) {
        add(root);
    }

    private void add(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            fileCount++;
            size += (int) file.length();
            return;
        }
        for (int i = 0; i < children.length; i++) add(children[i]);
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getSize() {
        return size;
    }
}
