/*
 * Option bits with added flags, newline and indent fields. The clone method rebuilds the options
 * through the validating constructor, then copies the three fields across.
 */
package xmp.option;

import com.adobe.xmp.XMPException;

public final class WriterOptions extends OptionBits {
   public int flags;
   public String newline;
   public String indent;

   public WriterOptions() {
   }

   public WriterOptions(int options) throws XMPException {
      super(options);
   }

   @Override
   public final Object clone() {
      try {
         WriterOptions copy = new WriterOptions(this.options);
         // These defaults are overwritten by this object's own values three lines below.
         copy.flags = 2048;
         copy.newline = "\n";
         copy.indent = "  ";
         copy.indent = this.indent;
         copy.newline = this.newline;
         copy.flags = this.flags;
         return copy;
      } catch (XMPException e) {
         // If the options fail the mask check, clone returns null instead of a copy.
         return null;
      }
   }

   @Override
   public final int getValidOptionsMask() {
      return 13168;
   }
}
