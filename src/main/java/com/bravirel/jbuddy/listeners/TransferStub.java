/*
 * Empty class used only as the type of SessionEventListener's ignored constructor argument.
 */
package com.bravirel.jbuddy.listeners;

class TransferStub
{
}
