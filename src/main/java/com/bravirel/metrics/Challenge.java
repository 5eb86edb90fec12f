package com.bravirel.metrics;

import gov.nist.javax.sip.header.AuthenticationHeader;

import javax.sip.header.AuthorizationHeader;

/** An answer to the authentication a server asks for. */
public interface Challenge
{
    /** @return the scheme of the authorization header the answer fills */
    String getDescriptor();

    void authorize(AuthenticationHeader authHeader, AuthorizationHeader authorizationHeader) throws Exception;
}
