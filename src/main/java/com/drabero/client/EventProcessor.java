package com.drabero.client;

/** A hook that capture runs on each event before it is sent; null drops the event. */
public interface EventProcessor {
    EventBuilder process(EventBuilder event);
}
