package com.bravirel.net2;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue that grows past its initial capacity.
 */
class MessageQueue {
    private final ArrayDeque items;

    MessageQueue(int capacity) {
        items = new ArrayDeque(capacity);
    }

    synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    synchronized Object poll() {
        return items.poll();
    }

    synchronized void put(Object item) {
        items.addLast(item);
    }
}
