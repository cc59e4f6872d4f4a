package xmp.option;

import com.adobe.xmp.XMPException;

/**
 * Options built by the byte-marker constructor are never checked against this mask, while options
 * built from an int always are.
 */
public final class SerializeOptions extends OptionBits {
   public final int mode;

   // The byte parameter only tells this constructor apart from the validating one.
   public SerializeOptions(byte marker, int mode) {
      super();
      this.mode = mode;
   }

   /**
    * The super constructor checks the options before mode is assigned, while mode still holds its
    * default 0, so mask 7680 applies.
    */
   public SerializeOptions(int options) throws XMPException {
      super(options);
      this.mode = 0;
   }

   @Override
   public final int getValidOptionsMask() {
      switch (this.mode) {
         case 0:
            return 7680;
         default:
            return 125;
      }
   }
}
