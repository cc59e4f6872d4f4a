/*
 * Expands URI templates against the fields of a data object. The template is first made absolute
 * relative to a base URL. Then each {…} expression is replaced by the values it names, escaped by
 * an EscapeMode chosen from the expression's first character. Each variable an expression consumes
 * is removed from the parameter map, and what remains is appended as query parameters. Values may
 * be scalars, enums, iterators, iterables, arrays or objects whose fields become key/value pairs.
 */
package app.http.url;

import app.util.Helpers;
import app.util5.AppUtils;
import escape.UriEscapers;
import layout.PreferenceFactory;
import strings.HmacState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public abstract class UriTemplate {
   /**
    * Maps an operator character, as a boxed Character, to its EscapeMode. An expression whose
    * first character has no entry uses SIMPLE.
    */
   public static final HashMap typeByChar = new HashMap<>();

   static {
      // Forces EscapeMode to initialize
      EscapeMode.values();
   }

   public static String buildUrl(String baseUrl, String uriTemplate, com.google.api.client.googleapis.services.d_2 data) {
      try {
         // A leading '/' replaces the base URL's path, absolute http(s) templates are kept as they
         // are, and anything else is resolved relative to the base.
         if(uriTemplate.startsWith("/")) {
            JsonlLineReader genericUrl = new JsonlLineReader(baseUrl);
            genericUrl.path = null;
            uriTemplate = genericUrl.build() + uriTemplate;
         } else if(!uriTemplate.startsWith("http://") && !uriTemplate.startsWith("https://")) {
            uriTemplate = PreferenceFactory.resolveRelative(baseUrl, uriTemplate);
         }

         // Parameters keep the data's field order, and entries are removed as expressions use
         // them, so each value is expanded at most once.
         LinkedHashMap parameters = toParamMap(data);
         StringBuilder result = new StringBuilder();
         int length = uriTemplate.length();

         int startBrace;
         int rightBrace;
         // Scans for '{' (123) and '}' (125) and copies text between expressions unchanged. The
         // closing brace is searched from two past the opening one, so an expression has at least
         // one character. A '{' with no later '}' makes substring throw, and that exception
         // propagates.
         for(int parameterValue = 0; parameterValue < length; parameterValue = rightBrace + 1) {
            startBrace = uriTemplate.indexOf(123, parameterValue);
            if(startBrace == -1) {
               result.append(uriTemplate.substring(parameterValue));
               break;
            }

            result.append(uriTemplate.substring(parameterValue, startBrace));
            rightBrace = uriTemplate.indexOf(125, startBrace + 2);
            String prefix = uriTemplate.substring(startBrace + 1, rightBrace);
            EscapeMode escaper = (EscapeMode)typeByChar.get(prefix.charAt(0));
            if(escaper == null) {
               escaper = EscapeMode.SIMPLE;
            }

            boolean first = true;
            // Commas split the expression into variable names. The first name loses its leading
            // character when the mode has a prefixChar, and a trailing '*' marks explode and is
            // stripped. Example: {?a,b*} yields keys a and b, with b exploded, if '?' maps to a
            // mode with a prefixChar.
            ListIterator it = HmacState.on(',').splitToList(prefix).listIterator();

            while(it.hasNext()) {
               String varName = (String)it.next();
               boolean isExplode = varName.endsWith("*");
               int leftTrim = it.nextIndex() == 1 && escaper.prefixChar != null ? 1 : 0;
               int rightTrim = (isExplode ? 1 : 0) + 0;
               String key = varName.substring(leftTrim, varName.length() - rightTrim);
               Object value = parameters.remove(key);
               // Unset variables emit nothing, not even a separator. The first emitted value is
               // preceded by the mode's outputPrefix, later ones by its separator.
               if(value != null) {
                  if(!first) {
                     result.append(escaper.separator);
                  } else {
                     result.append(escaper.outputPrefix);
                     first = false;
                  }

                  String encoded;
                  if(value instanceof Iterator) {
                     encoded = joinValues(key, (Iterator)value, isExplode, escaper);
                  } else if(!(value instanceof Iterable) && !value.getClass().isArray()) {
                     // Enums use the name from n_2.b(...).d when one is present, otherwise
                     // toString.
                     if(value.getClass().isEnum()) {
                        String nameOrSerialize = com.google.api.client.util.n_2.b((Enum)value).d;
                        if(nameOrSerialize == null) {
                           nameOrSerialize = value.toString();
                        }

                        encoded = formatPair(key, nameOrSerialize, escaper);
                     } else if(com.google.api.client.util.h_2.d(value.getClass())) {
                        encoded = formatPair(key, value.toString(), escaper);
                     } else {
                        // Other objects expand field by field. Exploded, they give k1=v1 joined by
                        // the mode's separator. Otherwise they give key=k1,v1,k2,v2 in named
                        // modes, or k1,v1,k2,v2 without the key. An object with no usable fields
                        // adds "", although its prefix or separator was already written.
                        LinkedHashMap fields = toParamMap(value);
                        if(fields.isEmpty()) {
                           encoded = "";
                        } else {
                           StringBuilder pairBuilder = new StringBuilder();
                           String valueSep = "=";
                           String pairSep;
                           if(isExplode) {
                              pairSep = escaper.separator;
                           } else {
                              if(escaper.namedValues) {
                                 pairBuilder.append(UriEscapers.uriEscaper.escape(key));
                                 pairBuilder.append("=");
                              }

                              valueSep = ",";
                              pairSep = ",";
                           }

                           Iterator entryIt = fields.entrySet().iterator();

                           while(entryIt.hasNext()) {
                              Map.Entry entry = (Map.Entry)entryIt.next();
                              String fieldKey = EscapeMode.escape(escaper, (String)entry.getKey());
                              String fieldVal = EscapeMode.escape(escaper, entry.getValue().toString());
                              pairBuilder.append(fieldKey);
                              pairBuilder.append(valueSep);
                              pairBuilder.append(fieldVal);
                              if(entryIt.hasNext()) {
                                 pairBuilder.append(pairSep);
                              }
                           }

                           encoded = pairBuilder.toString();
                        }
                     }
                  } else {
                     encoded = joinValues(key, AppUtils.asIterable(value).iterator(), isExplode, escaper);
                  }

                  result.append(encoded);
               }
            }
         }

         // Variables that no expression used become query parameters.
         JsonlLineReader.appendQueryParams(parameters.entrySet(), result);
         return result.toString();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * An empty iterator gives "". The boolean is the explode flag: when set, each item gets key= in
    * named modes and items are joined with the mode's separator; otherwise key= appears once and
    * items are comma-joined. Example, named mode with key ids and items 1 and 2: exploded gives
    * ids=1<separator>ids=2, non-exploded gives ids=1,2.
    */
   public static String joinValues(String key, Iterator it, boolean useEqualsInPrefix, EscapeMode escaper) {
      if(!it.hasNext()) {
         return "";
      } else {
         StringBuilder result = new StringBuilder();
         String seperator;
         if(useEqualsInPrefix) {
            seperator = escaper.separator;
         } else {
            if(escaper.namedValues) {
               result.append(UriEscapers.uriEscaper.escape(key));
               result.append("=");
            }

            seperator = ",";
         }

         while(it.hasNext()) {
            if(useEqualsInPrefix && escaper.namedValues) {
               result.append(UriEscapers.uriEscaper.escape(key));
               result.append("=");
            }

            result.append(EscapeMode.escape(escaper, it.next().toString()));
            if(it.hasNext()) {
               result.append(seperator);
            }
         }

         return result.toString();
      }
   }

   /**
    * Views data through h_2.e, keeps insertion order, and drops null values and values that h_2.c
    * flags, so those fields neither expand nor become query parameters.
    */
   public static LinkedHashMap toParamMap(Object data) {
      LinkedHashMap result = new LinkedHashMap();
      Set entries = com.google.api.client.util.h_2.e(data).entrySet();
      Iterator entryIterator = entries.iterator();

      while(entryIterator.hasNext()) {
         Map.Entry keyValueEntry = (Map.Entry)entryIterator.next();
         Object value = keyValueEntry.getValue();
         if(value != null && !com.google.api.client.util.h_2.c(value)) {
            result.put(keyValueEntry.getKey(), value);
         }
      }

      return result;
   }

   /**
    * Named modes give key=escapedValue with the key left unescaped; other modes give only the
    * escaped value.
    */
   public static String formatPair(String key, String value, EscapeMode escaper) {
      return escaper.namedValues?Helpers.concatThree(key, "=", EscapeMode.escape(escaper, value)):EscapeMode.escape(escaper, value);
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
