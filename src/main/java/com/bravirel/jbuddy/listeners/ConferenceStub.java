/*
 * Empty class used only as the type of SessionErrorListener's ignored second constructor argument.
 */
package com.bravirel.jbuddy.listeners;

class ConferenceStub
{
}
