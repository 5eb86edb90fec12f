package com.aol.acc;

/**
 * Stand-in for the ACC SDK's property of a chat-room member, written for this project because the
 * SDK can't be had. The code only names the type; the stand-in changes no member's properties.
 */
public class AccParticipantProp {
}
