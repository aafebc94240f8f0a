/** Stand-in for protobuf's Message type: only loaded by the Yumi adapter to check that protobuf is present. */
package com.google.protobuf;

/** A protocol message; no member is used. */
public interface Message {
}
