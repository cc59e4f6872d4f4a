/*
 * Parses form-urlencoded text from a reader into a target object. Each key is matched against the
 * declared fields of JsonlLineReader and converted to that field's type, and unmatched keys are
 * collected as lists when the target is a Map. Values for array-typed fields are gathered in a
 * BaiduPanGateway helper and applied only once the input ends. The class also exposes the form
 * content type with a UTF-8 charset, built once at class load.
 */
package app.http.url;

import app.cloud.baidu.BaiduPanGateway;
import app.util5.AppUtils;
import escape.UriEscapers;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class FormEncodedParser implements com.google.api.client.util.u_2 {
   public static final String contentType;

   /**
    * decodeValues URI-decodes both keys and values. Any exception, checked or not, is rethrown
    * unchanged without wrapping.
    */
   public static void parseFormInto(StringReader reader, JsonlLineReader target, boolean decodeValues) {
      try {
         com.google.api.client.util.g classInfo = com.google.api.client.util.g.b(JsonlLineReader.class, false);
         List genericTypes = Arrays.asList(new Type[]{JsonlLineReader.class});
         StringWriter keyBuilder = new StringWriter();
         StringWriter valueBuilder = new StringWriter();
         boolean readingKey = true;
         com.google.api.client.util.q_2 dataMap = target instanceof com.google.api.client.util.q_2?(com.google.api.client.util.q_2)target:null;
         Map targetMap = target instanceof Map?(Map)target:null;
         // Holds values for array fields until applyFieldMappings runs at the end of input.
         BaiduPanGateway mapper = new BaiduPanGateway(target);

         while(true) {
            int charCode = reader.read();
            // Any character other than '&' (38) or end of input (-1) extends the current pair. The
            // first '=' (61) switches from key to value, and any later '=' is kept in the value,
            // so a=b=c gives key a with value b=c.
            if(charCode != -1 && charCode != 38) {
               if(charCode != 61) {
                  if(readingKey) {
                     keyBuilder.write(charCode);
                  } else {
                     valueBuilder.write(charCode);
                  }
               } else if(readingKey) {
                  readingKey = false;
               } else {
                  valueBuilder.write(charCode);
               }
               continue;
            }

            // A pair ends here. A key without '=' gets an empty value, so flag&x=1 yields flag
            // with value "". An empty key, as in =5 or &&, is dropped.
            String key;
            if(decodeValues) {
               key = UriEscapers.decodeUri(keyBuilder.toString());
            } else {
               key = keyBuilder.toString();
            }

            if(key.length() != 0) {
               String value;
               if(decodeValues) {
                  value = UriEscapers.decodeUri(valueBuilder.toString());
               } else {
                  value = valueBuilder.toString();
               }

               // Declared fields take precedence over map storage, and keys matching no field are
               // ignored unless the target is a Map.
               com.google.api.client.util.n_2 field = classInfo.a(key);
               if(field != null) {
                  Field rawField = field.b;
                  Type fieldType = com.google.api.client.util.h_2.j(genericTypes, rawField.getGenericType());
                  Class fieldRawClass;
                  // For an array field, the element type is resolved and the value converted, then
                  // buffered in the mapper instead of being set directly.
                  if(AppUtils.isArrayType(fieldType)) {
                     fieldRawClass = AppUtils.resolveRawClass(genericTypes, AppUtils.getComponentType2(fieldType));
                     mapper.addFieldValue(rawField, fieldRawClass, com.google.api.client.util.h_2.i(value, com.google.api.client.util.h_2.j(genericTypes, fieldRawClass)));
                  } else if(AppUtils.isEitherAssignable(AppUtils.resolveRawClass(genericTypes, fieldType), Iterable.class)) {
                     // An Iterable field is created from its declared type on first use, and each
                     // later occurrence of the key adds one converted element.
                     Collection fieldValue = (Collection)com.google.api.client.util.n_2.a(rawField, target);
                     if(fieldValue == null) {
                        fieldValue = com.google.api.client.util.h_2.f(fieldType);
                        field.e(target, fieldValue);
                     }

                     Type itemType = fieldType == Object.class ? null : AppUtils.resolveTypeArgument(fieldType, Iterable.class, 0);
                     ((Collection)fieldValue).add(com.google.api.client.util.h_2.i(value, com.google.api.client.util.h_2.j(genericTypes, itemType)));
                  } else {
                     field.e(target, com.google.api.client.util.h_2.i(value, com.google.api.client.util.h_2.j(genericTypes, fieldType)));
                  }
               } else if(targetMap != null) {
                  // Unmatched keys map to an ArrayList of raw strings, so a=1&a=2 gives a -> [1,
                  // 2]. An existing entry under the key must already be an ArrayList, or the cast
                  // throws.
                  ArrayList valueBuilder1 = (ArrayList)targetMap.get(key);
                  if(valueBuilder1 == null) {
                     valueBuilder1 = new ArrayList();
                     if(dataMap != null) {
                        dataMap.set(key, valueBuilder1);
                     } else {
                        targetMap.put(key, valueBuilder1);
                     }
                  }

                  valueBuilder1.add(value);
               }
            }

            // Each pair starts with fresh buffers. At end of input, the buffered array values are
            // applied and parsing stops.
            keyBuilder = new StringWriter();
            valueBuilder = new StringWriter();
            if(charCode == -1) {
               mapper.applyFieldMappings();
               return;
            }

            readingKey = true;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // The content type is form-urlencoded with a charset parameter set to the name of UTF-8.
      PendingMedia type = new PendingMedia("application/x-www-form-urlencoded");
      Charset charset = StandardCharsets.UTF_8;
      type.addParameter("charset", charset == null?null:charset.name());
      contentType = type.build();
   }
}
