/*
 * Multicasts interface calls. It builds a dynamic proxy for the given interface and forwards each
 * call made on that proxy to the registered listeners, in the order they were added.
 */
package com.bravirel.archive;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ListenerProxy implements InvocationHandler {
    Class type;
    List listeners = new ArrayList();
    Object proxy;

    ListenerProxy(Class type) {
        this.type = type;
        proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class[] {
		type}, this);
    }
    /**
     * Add, remove and invoke share one monitor, so the listener list cannot change while a call is
     * being forwarded.
     */
    synchronized void addListener(Object listener) {
        listeners.add(listener);
        return;
    }
    synchronized void removeListener(Object listener) {
        listeners.remove(listener);
        return;
    }
    // Forwards every call on the proxy to all registered listeners.
    public synchronized Object invoke(Object invoked, Method method,
			Object[] args) {
	try {
	    Iterator it = listeners.iterator();

	    while (it.hasNext()) {
		try {
		    // A listener that throws has its exception printed and is skipped, so the listeners
		    // after it are still called.
		    method.invoke(it.next(), args);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	} catch (Exception e2) {
	    e2.printStackTrace();
	}
	return "";
    }
}
