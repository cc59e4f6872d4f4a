/*
 * Contract for processing a Request, delivering an Event with a payload, and supplying a Renderer.
 */
package app.bridge3;

import app.render.Renderer;

import app.events.Event;

import app.common.util.Request;

public interface Bridge {
    Object process(Request request);

    void deliver(Event event, Object obj);

    Renderer getRenderer();
}
