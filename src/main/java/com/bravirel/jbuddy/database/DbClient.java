/*
 * Marker type for database clients that adds nothing beyond ILcsClient.
 */
package com.bravirel.jbuddy.database;

import com.bravirel.jbuddy.ILcsClient;

public interface DbClient extends ILcsClient {
}
