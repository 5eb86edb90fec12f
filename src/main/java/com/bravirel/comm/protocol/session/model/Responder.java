package com.bravirel.comm.protocol.session.model;

/**
 * What a channel tells its peer about itself when it is opened.
 */
public interface Responder {
}
