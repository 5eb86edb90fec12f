package com.bravirel.archive;

import java.io.File;

/**
 * A file or directory tree: how many files it holds and their total size.
 */
public class FileNode {
    private final String name;
    private int fileCount;
    private int size;

    public FileNode(File root) {
        name = root.getName();
        add(root);
    }

    /** @return the name of the file or directory at the root */
    public String getName() {
        return name;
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
