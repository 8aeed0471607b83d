/*
 * Stand-in for the Freshchat SDK, which no registry serves: only the members this app calls.
 */
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
