/*
 * Empty package-private class with no members.
 */
package com.bravirel.jbuddy.listeners;

class ChatStub
{
}
