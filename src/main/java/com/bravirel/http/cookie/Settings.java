/*
 * A package-private holder of one static flag, false by default.
 */
package com.bravirel.http.cookie;

class Settings {
    static boolean flag;
}
