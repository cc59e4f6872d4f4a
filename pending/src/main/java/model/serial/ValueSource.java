/*
 * Contract to decode a value given a Continuation, and to report enabled, target and score values.
 */
package model.serial;

import app.time.duration.Duration;

import kotlin.coroutines.Continuation;

public interface ValueSource {
   Object decode(Continuation continuation);

   Boolean getEnabled();

   Duration getTarget();

   Double getScore();
}
