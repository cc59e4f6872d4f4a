/*
 * Keeps an int bit set of options. Each subclass supplies the mask of allowed bits. checkOptions
 * rejects any bit outside that mask with XMPException code 103, then calls the applyOption hook.
 * setOption and hasOption work on the bits directly, without checking them.
 */
package xmp.option;

import com.adobe.xmp.XMPException;

public abstract class OptionBits {
   public int options = 0;

   public OptionBits() {
      super();
   }

   public OptionBits(int options) throws XMPException {
      super();
      // The options are checked twice before they are stored.
      this.checkOptions(options);
      this.checkOptions(options);
      this.options = options;
   }

   /**
    * This hook does nothing by default. It runs only after the mask check has passed.
    */
   public void applyOption(int options) throws XMPException {
   }

   public final void checkOptions(int options) throws XMPException {
      // For example, with mask 0x0F, options 0x13 leave invalidBits 0x10, and the message names
      // "0x10".
      int invalidBits = ~this.getValidOptionsMask() & options;
      if (invalidBits != 0) {
         throw new XMPException("The option bit(s) 0x" + Integer.toHexString(invalidBits) + " are invalid!", 103);
      } else {
         this.applyOption(options);
      }
   }

   public final boolean equals(Object other) {
      int ownOptions = this.options;
      OptionBits that = (OptionBits)other;
      return ownOptions == that.options;
   }

   public final int hashCode() {
      return this.options;
   }

   public final boolean hasOption(int optionBits) {
      boolean result;
      // The result is true if any one of the given bits is set. For example, options 0x5 with
      // hasOption(0x6) returns true.
      if ((this.options & optionBits) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public abstract int getValidOptionsMask();

   public final void setOption(int optionBits, boolean value) {
      // For example, with options 0x5, setOption(0x2, true) gives 0x7, and setOption(0x4, false)
      // gives 0x1.
      this.options = value ? optionBits | this.options : ~optionBits & this.options;
   }

   public final String toString() {
      return "0x" + Integer.toHexString(this.options);
   }
}
