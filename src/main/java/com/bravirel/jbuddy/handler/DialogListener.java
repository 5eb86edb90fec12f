/*
 * Forwards each request received inside a dialog to the static handleDialogRequest hook of the
 * owning TransactionHandler, passing the owner and the request but dropping the dialog.
 */
package com.bravirel.jbuddy.handler;

import com.bravirel.core.sip.Dialog;
import com.bravirel.core.sip.SipRequest;
import com.bravirel.core.sip.event.DialogAdapter;

class DialogListener extends DialogAdapter
{
   private final TransactionHandler owner;

   private DialogListener(TransactionHandler owner)
   {
      this.owner = owner;
   }

   public void requestReceived(Dialog dialog, SipRequest request)
   {
      TransactionHandler.handleDialogRequest(owner, request);
   }

   DialogListener(TransactionHandler owner, TransactionHandlerToken token)
   {
      this(owner);
   }
}
