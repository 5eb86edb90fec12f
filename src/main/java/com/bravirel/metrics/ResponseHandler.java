/*
 * On a successful result this handler reads a number from a named child element of the parsed
 * response and uses it with the stored target to create the next chained handler, then runs the
 * base handling. Failed results return before any parsing, so nextHandler stays as it was.
 */
package com.bravirel.metrics;

import javax.sip.ResponseEvent;

import org.w3c.dom.Node;

import com.bravirel.markup.XmlUtil;

class ResponseHandler extends BaseResponseHandler
{
    /* xml element name */
    private static final String tagName = decode("");
  
  private static String decode(String data) {
    char[] from = data.toCharArray();
    for(int i = 0, len = from.length; len > i; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 48; break;
        case 1: key = 104; break;
        case 2: key = 61; break;
        case 3: key = 47; break;
        default: key = 1; break;
      }
      from[i] = (char)(from[i] ^ key);
    }
    return new String(from).intern();
  }      
    
    /* the next handler */
    ChainedHandler nextHandler;
    
    private final HandlerFactory factory;
    final String target;
    
    ResponseHandler(HandlerFactory factory, int status, String target)
    {
        super(factory, status);
        this.factory = factory;
        this.target = target;        
    }
    
    public synchronized void handleResponse(ResponseEvent responseEvent)
            throws Exception
    {
        if (!result.isSuccess()) {
           return;
        };        
        Node element = XmlUtil.findChild(ResponseParser.parse(responseEvent.getResponse()), tagName);
        // The element text must be a plain integer; non-numeric text makes parseInt throw
        // NumberFormatException, and then the base handling never runs.
        int next = Integer.parseInt(XmlUtil.getText(element));
        this.nextHandler = HandlerFactory.newChainedHandler(factory, next, target);
        super.handleResponse(responseEvent);
    }
}
