package com.bravirel.security.digest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the response of a digest authentication (RFC 2617) from the
 * credentials, the request and the server's challenge. No quality of
 * protection is chosen, since the challenge's options are not handed in: the
 * response is the one RFC 2617 3.2.2.1 keeps for that case,
 * KD(H(A1), nonce ":" H(A2)) with A1 = user ":" realm ":" password and
 * A2 = method ":" uri, H being MD5.
 */
public class AuthHeaderBuilder
{
    private String userName;
    private String password;
    private String method;
    private String uri;
    private String algorithm;
    private String nonce;
    private String opaque;
    private String realm;
    private String response;

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    /** The algorithm asked for; MD5 when empty, the only one a response without quality of protection allows. */
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public void setNonce(String nonce)
    {
        this.nonce = nonce;
    }

    /** The server's opaque value: it is sent back as it is and takes no part in the response. */
    public void setOpaque(String opaque)
    {
        this.opaque = opaque;
    }

    public void setRealm(String realm)
    {
        this.realm = realm;
    }

    /**
     * @throws NoSuchAlgorithmException if the algorithm is not MD5
     */
    public void calculate() throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        if (algorithm != null && algorithm.length() != 0 && !algorithm.equalsIgnoreCase("MD5"))
        {
            throw new NoSuchAlgorithmException(algorithm);
        }
        String ha1 = hash(userName + ":" + realm + ":" + password);
        String ha2 = hash(method + ":" + uri);
        response = hash(ha1 + ":" + nonce + ":" + ha2);
    }

    /** @return the quality of protection chosen: none */
    public String getQop()
    {
        return "";
    }

    public String getResponse()
    {
        return response;
    }

    private static String hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++)
        {
            hex.append(Character.forDigit((digest[i] >> 4) & 15, 16)).append(Character.forDigit(digest[i] & 15, 16));
        }
        return hex.toString();
    }
}
