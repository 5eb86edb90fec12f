/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bravirel.jbuddy.handler;

class TransactionHandlerToken
{
}
