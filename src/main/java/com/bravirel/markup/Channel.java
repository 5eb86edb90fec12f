/*
 * Multicasts a listener interface. Create a Channel for the interface, hand out getDispatcher as
 * the single listener, and add or remove the real listeners; each call on the dispatcher reaches
 * every listener added at that moment.
 */
package com.bravirel.markup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Multicasts the calls of a listener interface to every listener added: the
 * dispatcher implements the interface and forwards each call to all of them.
 */
public class Channel implements InvocationHandler {
    private final List listeners = new ArrayList();
    private final Object dispatcher;

    public Channel(Class type) {
        dispatcher = Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, this);
    }

    public Object getDispatcher() {
        return dispatcher;
    }

    public synchronized void add(Object listener) {
        listeners.add(listener);
    }

    public synchronized void remove(Object listener) {
        listeners.remove(listener);
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            // equals, hashCode and toString on the dispatcher are answered by this Channel itself.
            return method.invoke(this, args);
        }
        Object[] targets;
        synchronized (this) {
            // A copy is taken under the lock, so listeners can add or remove others during a call,
            // and are called outside the lock.
            targets = listeners.toArray();
        }
        for (int i = 0; i < targets.length; i++) {
            try {
                method.invoke(targets[i], args);
            } catch (Exception e) {
                // A listener's exception is printed and the remaining listeners are still called.
                e.printStackTrace();
            }
        }
        // Every call returns null, whatever the listeners returned.
        return null;
    }
}
