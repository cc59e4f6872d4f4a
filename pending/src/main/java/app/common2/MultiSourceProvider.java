/*
 * Puts several unrelated single-purpose behaviours behind one class. The kind field is fixed at
 * construction and selects what toString and getFlagValue return, and every other method ignores
 * it. Seven shared static instances with kinds 19 to 25 act as ready-made flag readers.
 * createImageCapture turns a capture input into a packet that carries the image, its EXIF data,
 * size, crop, rotation and transform, and it adjusts the geometry for JPEG unless a rotation quirk
 * is registered.
 */
package app.common2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk;

import app.callbacks2.ExifData;
import app.callbacks2.TransformHelper;
import app.common.util.AppUtils;
import app.measurement.FlagRegistry;
import app.measurement.MeasurementFlag;
import app.util.CaptureInput;
import app.util.CaptureMetadata;
import app.util.Helpers;

import camera.CameraInitializer;
import capture.AppUtils3;
import capture.ImageFrame;
import codec.ByteBlockCodec;
import deviceid.VendorIdReader;
import exif.ExifReader;
import feedback.CommentRequest;
import app.measurement.FlagValueSource;
import imageinfo.CameraImageInfo;
import oaid.OaidSupplier;
import outline.OutlineRestorer;
import packets.CapturePacket;
import pipeline.PacketOperation;
import review.MarketReviewLauncher;
import settings.BooleanFlagSource;
import shape.NamedShape;

import com.google.android.gms.internal.measurement.D3_2;
import com.google.android.gms.internal.measurement.F3_2;
import com.google.android.gms.internal.measurement.Q2_2;
import com.google.android.gms.internal.measurement.S2_2;
import com.google.android.gms.internal.measurement.e4_2;
import com.google.android.gms.internal.measurement.f4_2;
import com.google.android.gms.internal.measurement.g4_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class MultiSourceProvider implements OutlineRestorer, PacketOperation, ByteBlockCodec, OaidSupplier, MarketReviewLauncher, org.apache.http.j_2, FlagValueSource, NamedShape, CommentRequest, VendorIdReader, BooleanFlagSource, MeasurementFlag {
   /**
    * Kinds 19, 20 and 22 yield int, 21 and 23 yield String, and 24 and 25 yield Boolean, as
    * getFlagValue shows.
    */
   public static final MultiSourceProvider versionCodeSource = new MultiSourceProvider(19);
   public static final MultiSourceProvider queryIntSource = new MultiSourceProvider(20);
   public static final MultiSourceProvider stringSource = new MultiSourceProvider(21);
   public static final MultiSourceProvider flagSource = new MultiSourceProvider(22);
   public static final MultiSourceProvider logSource = new MultiSourceProvider(23);
   public static final MultiSourceProvider adIdSource = new MultiSourceProvider(24);
   public static final MultiSourceProvider boolSource = new MultiSourceProvider(25);
   /**
    * Only 2 and 19 to 24 have their own branches; any other value takes the default branches.
    */
   public final int kind;

   @Override
   public String toString() {
      // Only kind 2 names itself RectangleShape; every other kind falls back to Object's
      // class-name-and-hash string.
      switch(this.kind) {
      case 2:
         return "RectangleShape";
      default:
         return super.toString();
      }
   }

   public MultiSourceProvider(int kind) {
      this.kind = kind;
   }

   /**
    * The argument is ignored, so these instances have kind 4 and only ever reach default branches.
    */
   public MultiSourceProvider(androidx.compose.ui.platform.k_2 config) {
      this.kind = 4;
   }

   /**
    * The argument must be a CaptureInput, or the cast throws ClassCastException.
    */
   public Object createImageCapture(Object imageCapture) throws ImageCaptureException {
      CaptureInput input = (CaptureInput)imageCapture;
      CaptureMetadata metadata = input.metadata;
      ImageFrame image = input.image;
      ExifData exif;
      if(androidx.camera.core.internal.utils.ImageUtil.isJpegFormat(image.getFormat())) {
         try {
            // Copies the whole first plane, from position zero up to capacity, so the EXIF reader
            // sees every JPEG byte. Reading moves the buffer position, so the second rewind below
            // leaves the buffer at the start for whoever reads the image next.
            ByteBuffer e = image.getPlanes()[0].getBuffer();
            e.rewind();
            byte[] rotationDegrees = new byte[e.capacity()];
            e.get(rotationDegrees);
            ByteArrayInputStream targetRotation = new ByteArrayInputStream(rotationDegrees);
            exif = new ExifData(new ExifReader(targetRotation));
            image.getPlanes()[0].getBuffer().rewind();
         } catch (IOException ex) {
            // A failed EXIF parse surfaces as ImageCaptureException with code 1, with the
            // IOException as its cause.
            throw new ImageCaptureException(1, "Failed to extract EXIF data.", ex);
         }
      } else {
         // Non-JPEG images have no EXIF, so the packet gets null.
         exif = null;
      }

      // When the rotation-option quirk is registered, the JPEG geometry branch is skipped and
      // control falls to the pass-through path below, even for JPEG.
      if((ImageCaptureRotationOptionQuirk)CameraInitializer.config.get(ImageCaptureRotationOptionQuirk.class) != null) {
         androidx.camera.core.impl.Config.Option option = CaptureConfig.OPTION_ROTATION;
      } else if(androidx.camera.core.internal.utils.ImageUtil.isJpegFormat(image.getFormat())) {
         AppUtils3.checkNotNull(exif, "JPEG image must have exif.");
         Size size = new Size(image.getWidth(), image.getHeight());
         // This is the rotation still to apply beyond what the EXIF orientation already records.
         // Example: metadata 90 with EXIF 90 gives 0, so a 640x480 image keeps its size. Metadata
         // 90 with EXIF 0 gives 90, and if the helper treats that as sideways, the target becomes
         // 480x640.
         int rotationDegrees1 = metadata.rotationDegrees - exif.getRotation();
         Size targetSize;
         if(TransformHelper.isSideways(TransformHelper.normalizeDegrees(rotationDegrees1))) {
            targetSize = new Size(size.getHeight(), size.getWidth());
         } else {
            targetSize = size;
         }

         // Maps the source rectangle onto the target rectangle with the residual rotation; the
         // crop rect is then pushed through the same matrix.
         Matrix sensorToTargetTransform = TransformHelper.rectToRect(new RectF(0.0F, 0.0F, (float)size.getWidth(), (float)size.getHeight()), new RectF(0.0F, 0.0F, (float)targetSize.getWidth(), (float)targetSize.getHeight()), rotationDegrees1, false);
         RectF temp = new RectF(metadata.cropRect);
         sensorToTargetTransform.mapRect(temp);
         // Rotation can leave left greater than right or top greater than bottom, so sort restores
         // ordered edges before rounding to whole pixels.
         temp.sort();
         Rect dstCropRect = new Rect();
         temp.round(dstCropRect);
         int exifRotation = exif.getRotation();
         Matrix exifToSensorTransform = new Matrix(metadata.sensorToBufferTransform);
         // postConcat applies sensorToTarget after sensorToBuffer, so the combined matrix runs
         // from sensor coordinates through the buffer into the rotated target.
         exifToSensorTransform.postConcat(sensorToTargetTransform);
         androidx.camera.core.impl.CameraCaptureResult tagBundle;
         if(image.getImageInfo() instanceof CameraImageInfo) {
            tagBundle = ((CameraImageInfo)image.getImageInfo()).tagBundle;
         } else {
            // Images whose info is not CameraImageInfo get a new BackupFlow of kind 11, so the
            // packet always receives a bundle.
            tagBundle = new BackupFlow(11);
         }

         image.getFormat();
         // On this path the packet carries the target size and the EXIF rotation, not
         // metadata.rotationDegrees.
         return new CapturePacket(image, exif, image.getFormat(), targetSize, dstCropRect, exifRotation, exifToSensorTransform, tagBundle);
      }

      // Pass-through path: crop, rotation and transform come straight from metadata, and the size
      // is the raw image size.
      Rect dstCropRect1 = metadata.cropRect;
      androidx.camera.core.impl.CameraCaptureResult tagBundle1;
      if(image.getImageInfo() instanceof CameraImageInfo) {
         tagBundle1 = ((CameraImageInfo)image.getImageInfo()).tagBundle;
      } else {
         tagBundle1 = new BackupFlow(11);
      }

      int sensorToBufferTransform = metadata.rotationDegrees;
      Matrix exifToSensorTransform1 = metadata.sensorToBufferTransform;
      Size size1 = new Size(image.getWidth(), image.getHeight());
      // JPEG reaches here only through the quirk branch, where exif was already parsed above.
      if(androidx.camera.core.internal.utils.ImageUtil.isJpegFormat(image.getFormat())) {
         AppUtils3.checkNotNull(exif, "JPEG image must have Exif.");
      }

      return new CapturePacket(image, exif, image.getFormat(), size1, dstCropRect1, sensorToBufferTransform, exifToSensorTransform1, tagBundle1);
   }

   @Override
   public boolean launchReview(Context context) {
       // Stays -1 when the store package is not installed, and the threshold check below turns
       // that into false.
       long versionCode = -1;
        try {
             PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.bbk.appstore", PackageManager.GET_META_DATA);
             versionCode = pInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Store builds with a version code below 5020 are not used.
        if (versionCode < 5020) return false;

        try {
            // Builds a market details link for this app with a th_name parameter. setPackage
            // restricts the intent to that one store package, so no other market app can handle
            // it.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName() + "&th_name=need_comment");
            Intent followIntent = new Intent("android.intent.action.VIEW", uri);
            followIntent.setPackage("com.bbk.appstore");
           followIntent.addFlags(268435456);
            context.startActivity(followIntent);
         return true;
        } catch (Exception noAppStore) {
           return false;
        }
   }

   @Override
   public void restoreOutline(View v) {
      // Both tag keys are resource ids, and whatever was stored under them earlier decides what is
      // restored.
      Object clipToOutline = v.getTag(2131362820 );
       Object outlineProvider = v.getTag(2131362821);

        // Missing or wrongly typed tags reset the view to clipping off and a null outline
        // provider.
        if (clipToOutline instanceof Boolean) {
             v.setClipToOutline((Boolean) clipToOutline);
        } else {
             v.setClipToOutline(false);
        }
        if (outlineProvider instanceof ViewOutlineProvider) {
             v.setOutlineProvider((ViewOutlineProvider) outlineProvider);
        } else {
             v.setOutlineProvider(null);
        }

   }

   @Override
   public String getOaid(Context context) {
      // A null context yields null without touching the content resolver.
      if (context == null) {
         return null;
      } else {
         String oaid = null;
         Uri uri = Uri.parse("content://cn.nubia.provider.deviceid.dataid/oaid");
         // An absent provider gives a null cursor and so a null result. Only the first row's
         // column is read, and the cursor is closed whenever it was opened.
         Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
         if (cursor != null) {
            if (cursor.moveToNext()) {
               oaid = cursor.getString(cursor.getColumnIndex("device_ids_grndid"));
            }
            cursor.close();
         }
         return oaid;
      }
   }

   /**
    * Leaves the data untouched and reports the input length as the result.
    */
   @Override
   public int transform(byte[] data, int offset, int length) {
      return length;
   }

   /**
    * The result is built from the file name, a "-" and the digest that AppUtils.computeFileDigest
    * returns for f.
    */
   public static String fileChecksum(File f) {
      String digest = AppUtils.computeFileDigest(f);
      return Helpers.concatThree(f.getName(), "-", digest);
   }

   @Override
   public String p() {
      return "path";
   }

   /**
    * Kinds 19 to 23 call Q2_2.b.get() before reading their S2_2 entry. Long flags are narrowed
    * with an int cast that keeps only the low 32 bits, so a stored 4294967297 comes back as 1.
    */
   @Override
   public Object getFlagValue() {
      List flags;
      switch (this.kind) {
         case 19:
            flags = FlagRegistry.flags;
            Q2_2.b.get();
            return (int) ((Long) S2_2.l0.b()).longValue();
         case 20:
            flags = FlagRegistry.flags;
            Q2_2.b.get();
            return (int) ((Long) S2_2.O.b()).longValue();
         case 21:
            flags = FlagRegistry.flags;
            Q2_2.b.get();
            return (String) S2_2.h.b();
         case 22:
            flags = FlagRegistry.flags;
            Q2_2.b.get();
            return (int) ((Long) S2_2.s.b()).longValue();
         case 23:
            flags = FlagRegistry.flags;
            Q2_2.b.get();
            return (String) S2_2.b0.b();
         case 24: {
            flags = FlagRegistry.flags;
            // Kind 24 returns the g4_2.a Boolean; it is never unboxed, so a null value passes
            // through as null.
            f4_2 flagState = (f4_2) e4_2.b.a.a;
            Boolean value = (Boolean) g4_2.a.b();
            return value;
         }
         // Kind 25 and any unlisted kind read the F3_2.d Boolean after calling D3_2.b.get().
         default: {
            flags = FlagRegistry.flags;
            D3_2.b.get();
            Boolean value = (Boolean) F3_2.d.b();
            return value;
         }
      }
   }
}
