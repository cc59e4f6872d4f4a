/*
 * The serializer method returns the shared JsonlLineReader instance as a Bridge.
 */
package model.serial;

import app.bridge3.Bridge;

public final class SerializerProvider {
   public final Bridge serializer() {
      return JsonlLineReader.INSTANCE;
   }
}
