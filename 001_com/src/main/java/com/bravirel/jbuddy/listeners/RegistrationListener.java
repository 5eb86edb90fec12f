package com.bravirel.jbuddy.listeners;

import com.bravirel.sip.stack.Registration;
import com.bravirel.sip.stack.event.RegistrationAdapter;

/**
 * RegistrationListener forwards the events of a registration to its owner.
 */
class RegistrationListener
    extends RegistrationAdapter {
    
    private final FileTransferSession owner;

    private RegistrationListener(FileTransferSession owner) {
        super();
        this.owner = owner;
    }
    
    public void registered(Registration registration) {
        FileTransferSession.onRegistered(owner);
    }
    
    public void unregistered(Registration registration) {
        FileTransferSession.onUnregistered(owner);
    }

    /**
     * @param registration the registration generating the error.
     * @param exception the exception that was generated.
     */
    public void registrationFailed(Registration registration, Exception exception) {
        FileTransferSession.onRegistrationFailed(owner, exception);
    }
}
