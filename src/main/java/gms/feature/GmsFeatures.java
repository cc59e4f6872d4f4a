/*
 * Holds Play services Feature constants as names paired with version numbers. The telemetry
 * feature is shared between its single field and a one-element array.
 */
package gms.feature;

import com.google.android.gms.common.Feature;

public abstract class GmsFeatures {
   public static final Feature clientTelemetryFeature;
   public static final Feature[] clientTelemetryFeatures;
   public static final Feature[] moduleInstallFeatures;

   static {
      Feature telemetry = new Feature("CLIENT_TELEMETRY", 1L);
      clientTelemetryFeature = telemetry;
      clientTelemetryFeatures = new Feature[]{telemetry};
      moduleInstallFeatures = new Feature[]{new Feature("moduleinstall", 7L)};
   }
}
