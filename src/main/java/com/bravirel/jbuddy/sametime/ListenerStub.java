/*
 * Empty class used only as the type of PostListener's ignored constructor argument.
 */
package com.bravirel.jbuddy.sametime;

class ListenerStub
{
}
