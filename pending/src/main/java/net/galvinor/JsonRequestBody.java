/*
 * Builds a request body with a JSON UTF-8 media type. It serializes one value through an
 * object-mapper writer stacked on a JsonWriter and an OutputStreamWriter. When rootName is set,
 * the value is wrapped as a single-field object under that name. Otherwise it is written bare.
 */
package net.galvinor;

import http.MediaRequestBody;
import json.JsonAdapter;
import jsonmapper.JsonSerializerAdapter;
import jsonmapper.ObjectMapperWriter;
import jsonstream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class JsonRequestBody extends MediaRequestBody {
   public final JsonAdapter adapter;
   public final Object value;
   /**
    * When null, the value is written alone. When set, for example to "item", the output becomes
    * {"item": value}.
    */
   public String rootName;

   public JsonRequestBody(JsonAdapter adapter, Object value) {
      super("application/json; charset=UTF-8");
      // The adapter is checked before the value, so the adapter's NullPointerException comes
      // first.
      if (adapter == null) {
         throw new NullPointerException();
      } else {
         this.adapter = adapter;
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.value = value;
         }
      }
   }

   @Override
   public final void writeTo(OutputStream stream) throws IOException {
      Charset charset = this.getCharset();
      ((JsonSerializerAdapter)this.adapter).getClass();
      OutputStreamWriter writer = new OutputStreamWriter(stream, charset);
      JsonWriter jsonWriter = new JsonWriter(writer);
      ObjectMapperWriter mapperWriter = new ObjectMapperWriter(jsonWriter);
      String rootName = this.rootName;
      if (rootName != null) {
         // Open a wrapping object: push the empty-object state and write '{'.
         jsonWriter.writeDeferredName();
         jsonWriter.beforeValue();
         int size = jsonWriter.stackSize;
         int[] stack = jsonWriter.stack;
         // The nesting stack doubles when full, so the push below has a free slot. For example, a
         // full stack of length 32 grows to 64.
         if (size == stack.length) {
            jsonWriter.stack = Arrays.copyOf(stack, size * 2);
         }

         // The post-increment leaves size at the old top, which is the slot the new state fills.
         size = jsonWriter.stackSize++;
         jsonWriter.stack[size] = 3;
         jsonWriter.out.write(123);
         jsonWriter.name(rootName);
      }

      mapperWriter.serialize(this.value, false);
      if (rootName != null) {
         // The wrapper is closed with '}' only when it was opened above, so the braces stay
         // paired.
         jsonWriter.close(3, 5, '}');
      }

      // The flush comes last so that everything written above, including any closing brace, is
      // pushed on. The stream itself is left open.
      mapperWriter.flush();
   }
}
