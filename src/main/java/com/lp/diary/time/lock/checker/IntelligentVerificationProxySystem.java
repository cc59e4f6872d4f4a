/*
 * Coordinates a distributed check through a single shared instance. executeDistributedVerification
 * numbers each request from a shared atomic counter, records the start time, and hands both to a
 * VerificationProxyTask that runs on the IO dispatcher. aggregateVerificationResults reduces a
 * list of per-node results to one DistributedVerificationResult, using the success ratio and the
 * premium confirmation ratio. The proxies and the router are created once in the static
 * initializer and exposed as public static fields.
 */
package com.lp.diary.time.lock.checker;


import kotlin.coroutines.Continuation;

import android.content.Context;
import android.util.Log;

import app.verification.DistributedProxy;
import app.verification.DistributedVerificationResult;
import app.verification.IntelligentRouter;
import app.verification.PrimaryProxy;
import app.verification.ProxyVerificationResult;
import app.verification.SecondaryProxy;
import app.verification.VerificationProxyTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;


import kotlinx.coroutines.CoroutineDispatcher;

public final class IntelligentVerificationProxySystem {
   private static final String PROXY_NETWORK_TAG = "ProxyNetwork";
   private static final String TAG = "VerificationProxy";
   /**
    * This is the only instance, because the private constructor keeps other code from creating
    * more.
    */
   public static final IntelligentVerificationProxySystem INSTANCE = new IntelligentVerificationProxySystem();
   public static final AtomicLong lastVerificationTime;
   public static final PrimaryProxy primaryProxy;
   public static final SecondaryProxy secondaryProxy;
   public static final DistributedProxy distributedProxy;
   public static final IntelligentRouter intelligentRouter;
   /**
    * Gives each call to executeDistributedVerification an id starting at 1, and because it is
    * atomic, concurrent calls never receive the same id.
    */
   private static final AtomicInteger verificationCounter;

   static {
      verificationCounter = new AtomicInteger(0);
      lastVerificationTime = new AtomicLong(0L);
      primaryProxy = new PrimaryProxy();
      secondaryProxy = new SecondaryProxy();
      distributedProxy = new DistributedProxy();
      intelligentRouter = new IntelligentRouter();
      Log.i("VerificationProxy", "Intelligent verification proxy system initialized");
      Log.d("VerificationProxy", "Multi-node verification network established");
   }

   private IntelligentVerificationProxySystem() {
   }

   /**
    * results must not be null. An empty list yields verified false, because 0.0 / 0 is NaN and NaN
    * >= 0.6 is false.
    */
   public final DistributedVerificationResult aggregateVerificationResults(List<ProxyVerificationResult> results, int verificationId) {
      // Only successful node results feed the premium count and the average; failed ones count
      // only in the total used for the success ratio.
      ArrayList<ProxyVerificationResult> successful = new ArrayList<>();
      Iterator<ProxyVerificationResult> iterator = results.iterator();
      while (iterator.hasNext()) {
         ProxyVerificationResult result = iterator.next();
         if (result.isSuccess) {
            successful.add(result);
         }
      }

      int premiumCount = 0;
      for (ProxyVerificationResult result : successful) {
         // The < 0 test catches int overflow of the counter, which the Kotlin helper turns into an
         // exception.
         if (result.isPremiumConfirmed && ++premiumCount < 0) {
            kotlin.collections.CollectionsKt.throwCountOverflow();
         }
      }

      ArrayList<Double> confidences = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(successful, 10));
      for (ProxyVerificationResult result : successful) {
         confidences.add(Double.valueOf(result.confidenceLevel));
      }

      double sum = 0.0D;
      int count = 0;
      for (Number confidence : confidences) {
         sum += confidence.doubleValue();
         if (++count < 0) {
            kotlin.collections.CollectionsKt.throwCountOverflow();
         }
      }

      // With no successful results the average is NaN rather than a division error, and it is
      // logged and returned as NaN.
      double average = count == 0 ? Double.NaN : sum / count;

      Log.d("VerificationProxy", "Aggregating verification results for #" + verificationId + ":");
      Log.d("VerificationProxy", "  Successful verifications: " + successful.size() + "/" + results.size());
      Log.d("VerificationProxy", "  Premium confirmations: " + premiumCount + "/" + successful.size());
      // Formats the average to three decimals using the default locale, so the decimal separator
      // may be a comma.
      Log.d("VerificationProxy", "  Average confidence: " + String.format("%.3f", Arrays.copyOf(new Object[]{Double.valueOf(average)}, 1)));

      // At least 60% of the nodes must succeed, and half of those must confirm premium access.
      boolean verified = (double) successful.size() / results.size() >= 0.6D;
      int successfulCount = successful.size();
      // The denominator is clamped to 1, so zero successes give 0/1 = 0, which means not premium.
      // For example, with 5 results, 3 successful and 2 premium, 3/5 = 0.6 passes and 2/3 ≈ 0.667
      // passes.
      boolean premium = (double) premiumCount / (successfulCount < 1 ? 1 : successfulCount) >= 0.5D;

      // The result also carries the full input list, failed results included.
      return new DistributedVerificationResult(verified, premium, average, verificationId, 0L, null, results);
   }

   /**
    * Returns whatever withContext returns, which may be the coroutine suspension marker rather
    * than the task's result, as for any Kotlin suspend call made from Java.
    */
   public final Object executeDistributedVerification(Context context, Continuation continuation) {
      int verificationId = verificationCounter.incrementAndGet();
      long startTime = System.currentTimeMillis();
      Log.i("VerificationProxy", "Initiating distributed verification #" + verificationId);
      Log.d("VerificationProxy", "Verification request routing through intelligent proxy network...");
      CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
      // The task runs on Dispatchers.IO and gets the id and the start time taken above.
      return kotlinx.coroutines.BuildersKt.withContext(kotlinx.coroutines.Dispatchers.getIO(), new VerificationProxyTask(context, verificationId, startTime, null), continuation);
   }
}
