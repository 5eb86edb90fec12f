package com.bravirel.http.cookie;

import java.util.LinkedList;
import java.util.List;

/**
 * The fields of a server reply, in order.
 */
public class RecordSet {
    public final List items = new LinkedList();
}
