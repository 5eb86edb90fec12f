/*
 * Builds a digest credential for a SIP request from a server challenge and writes it into a
 * caller-supplied authorization header, once per instance. The constructor fixes the method and
 * request URI. authorize combines the challenge's nonce, realm, opaque and algorithm with the
 * session's user and password in AuthHeaderBuilder, then copies those fields and the computed
 * response onto the header. The authorized flag makes a second call throw and can be read through
 * isAuthorized.
 */
package com.bravirel.metrics;

import com.bravirel.security.digest.AuthHeaderBuilder;

import gov.nist.javax.sip.header.AuthenticationHeader;

import javax.sip.header.AuthorizationHeader;

public class DigestAuthorizer implements Challenge
{
    /* encoded string constants */
    private static final String[] strings = new String[] {
	decode(""),
	decode(""),
	decode("")};
    
  /**
   * XORs each character with a key that cycles through five fixed values by position, so applying
   * it twice returns the input; the result is interned.
   */
  private static String decode(String data) {
    char[] from = data.toCharArray();
    for(int i = 0, len = from.length; len > i; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 10; break;
        case 1: key = 65; break;
        case 2: key = 121; break;
        case 3: key = 13; break;
        default: key = 31; break;
      }
      from[i] = (char)(from[i] ^ key);
    }
    return new String(from).intern();
  }    

    private SipSessionContext session;
    private boolean authorized = false;
    protected final String method;
    protected final String requestUri;
    
    public DigestAuthorizer(SipSessionContext sessionContext, String method, String requestUri)
    {
        session = sessionContext;
        this.method = method;
        this.requestUri = requestUri;
    }

    public String getDescriptor()
    {
        return strings[0];
    }

    public boolean isAuthorized()
    {
        return authorized;        
    }
    
    /**
     * The check and set of authorized happen inside one synchronized call, so two threads cannot
     * both fill headers; the flag is set last, so an exception partway leaves the instance able to
     * retry.
     */
    public synchronized void authorize(AuthenticationHeader authHeader, AuthorizationHeader authorizationHeader) throws Exception
    {
        if (authorized)
        {
            throw new Exception(strings[1]);
        }
                
        // fall back to the user part of the session URI
        String user = session.authUser;
        // An empty authUser counts as missing, so the user part of the local URI is sent instead.
        if (user == null || user.length() == 0)
        {
            user = session.localUri.getUser();
        }
        
        String algorithm = authHeader.getAlgorithm();
        // When the challenge names no algorithm, a fixed default is used both for hashing and in
        // the header.
        if (algorithm == null || algorithm.length() == 0)
        {
            algorithm = strings[2];
        }

        String nonce = authHeader.getNonce();
        String opaque = authHeader.getOpaque();
        String realm  = authHeader.getRealm();                                             
               
        AuthHeaderBuilder authBldr = new AuthHeaderBuilder();        
        authBldr.setUserName(user);            
        authBldr.setPassword(session.password);
        authBldr.setMethod(method);
        authBldr.setUri(requestUri);
        authBldr.setAlgorithm(algorithm);
        authBldr.setNonce(nonce);
        authBldr.setOpaque(opaque);
        authBldr.setRealm(realm);
        authBldr.calculate();
        
        authorizationHeader.setUsername(user);
        authorizationHeader.setRealm(realm);
        authorizationHeader.setAlgorithm(algorithm);
        authorizationHeader.setNonce(nonce);
        authorizationHeader.setURI(SipMessageFactory.addressFactory.createURI(requestUri));
        String qop = authBldr.getQop();
        // qop is read from the builder after calculate rather than from the challenge, and it is
        // copied only when non-empty.
        if (qop.length() != 0)
        {
            authorizationHeader.setQop(qop);
        }
        if (opaque != null && opaque.length() != 0)
        {
            authorizationHeader.setOpaque(opaque);
        }
        authorizationHeader.setResponse(authBldr.getResponse());
        authorized = true;
    }
}
