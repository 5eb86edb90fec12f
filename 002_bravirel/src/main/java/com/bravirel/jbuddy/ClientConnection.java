package com.bravirel.jbuddy;

public class ClientConnection {
    public static boolean flag;
}
