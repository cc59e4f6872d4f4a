/*
 * Builds a table from digest algorithm names to provider objects when the class first loads. For
 * MD5, SHA-1, SHA-224 and SHA-384 it first builds a digest with CryptoServicePurpose.ANY. It gives
 * the first three a word buffer, registers each through AppUtils.register, calls
 * ActivityFlow.check and resets the digest, then puts the provider under that name. The last six
 * entries use a digest instance only to obtain their key.
 */
package crypto;

import app.common2.CameraCompat;
import app.common2.FallbackProvider;
import app.common2.FlagProvider;
import app.common2.MembershipHelper;
import app.common2.MultiSourceProvider;
import app.common2.ProbeSupplier;
import app.common2.SettingsProvider;
import app.common2.SuffixLookup;
import app.common2.ValueProvider;
import app.diary.adapter.DiaryMultiAdapter;
import app.dispatch4.AppUtils;
import app.feature.AppBridge;
import app.sticker.StickerTools;

import java.util.HashMap;

import org.bouncycastle.crypto.CryptoServicePurpose;

import services.ActivityFlow;

public abstract class DigestRegistry {
    public static final int NONE = 0;

    static {
        HashMap map = new HashMap();
        digests.AppIntegrityMonitor appIntegrityMonitor = new digests.AppIntegrityMonitor(CryptoServicePurpose.ANY);
        appIntegrityMonitor.words = new int[16];
        AppUtils.register(appIntegrityMonitor);
        ActivityFlow.check();
        appIntegrityMonitor.reset();
        // Each of these providers is built with the argument 3; SHA-384's provider also takes
        // false.
        map.put("MD5", new FallbackProvider(3));
        digests.BackupFlow backupFlow = new digests.BackupFlow(CryptoServicePurpose.ANY);
        backupFlow.words = new int[80];
        AppUtils.register(backupFlow);
        ActivityFlow.check();
        backupFlow.reset();
        map.put("SHA-1", new MembershipHelper(3));
        digests.ActivityFlow activityFlow = new digests.ActivityFlow(CryptoServicePurpose.ANY);
        activityFlow.words = new int[64];
        AppUtils.register(activityFlow);
        ActivityFlow.check();
        activityFlow.reset();
        map.put("SHA-224", new MultiSourceProvider(3));
        // This instance is created and not kept, and the SHA-256 entry does not depend on it.
        new digests.JsonlLineReader();
        map.put("SHA-256", new ValueProvider(3));
        digests.AppLogger appLogger = new digests.AppLogger(CryptoServicePurpose.ANY);
        AppUtils.register(appLogger);
        ActivityFlow.check();
        appLogger.resetState();
        map.put("SHA-384", new SettingsProvider(3, false));
        new digests.CoverDrawable();
        map.put("SHA-512", new FlagProvider(3));
        // These keys come from algorithmName() on new instances, not from literals. If two
        // returned names match each other or a name above, HashMap.put keeps only the later
        // provider.
        map.put(new digests.BitmapCache2(224).algorithmName(), new CameraCompat(3));
        map.put(new digests.BitmapCache2(256).algorithmName(), new ProbeSupplier(3));
        map.put(new digests.BitmapCache2(384).algorithmName(), new SuffixLookup(3));
        map.put(new digests.BitmapCache2(512).algorithmName(), new StickerTools(3));
        map.put(new digests.Sha1Digest(128).algorithmName(), new AppBridge(3));
        map.put(new digests.Sha1Digest(256).algorithmName(), new DiaryMultiAdapter(3));
    }
}
