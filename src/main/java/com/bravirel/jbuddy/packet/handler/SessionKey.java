/*
 * Wraps an AddressBook so it can serve as a key, with equality based on its identity object and
 * its owner.
 */
package com.bravirel.jbuddy.packet.handler;

import com.bravirel.jbuddy.database.AddressBook;

class SessionKey {
	final AddressBook wrapped;

	SessionKey(AddressBook store) {
		wrapped = store;
	}

	public boolean equals(Object obj) {
		int flag = HandlerUtils.flag;
		if (flag == 0) {
			// Identities are compared by reference, which matches the identityHashCode used in
			// hashCode.
			if (wrapped.getIdentity() != ((SessionKey) obj).wrapped
					.getIdentity()) {
				return false;
			}
		}
		// obj must be a SessionKey, since it is cast without a type check.
		boolean result = wrapped.getOwner().equals(
				((SessionKey) obj).wrapped.getOwner());
		if (flag != 0)
			return result;
		if (result) {
			return true;
		}
		result = false;
		return result;
	}

	public int hashCode() {
		// Combines the identity's identity hash with the owner's hash, so keys that are equal hash
		// alike.
		return System.identityHashCode(wrapped.getIdentity())
				+ wrapped.getOwner().hashCode();
	}
}
