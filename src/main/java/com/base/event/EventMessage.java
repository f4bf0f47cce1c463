/*
 * Empty event type with no fields; only its class carries meaning.
 */
package com.base.event;

public class EventMessage {
}
