/*
 * Turns a key-parameter object into a private-key-info structure, choosing the algorithm
 * identifier and encoding by the object's runtime type. createKeyInfo tests five types in a fixed
 * order and returns on the first match. The caller's delegatingHolder is passed through unchanged
 * as the third constructor argument. The static block gathers five parameter-set identifiers into
 * a set.
 */
package crypto;

import params.ActionHolder;
import params.ArchiveExtractor;
import params.BitmapCache;
import params.CardFooterClickListener;
import params.EditorHost;
import params.ExportSettings;
import params.PreviewColors;

import encoding.CoverTransition;
import encoding.DelegatingHolder;
import encoding.ExportProgressCallback;

import java.io.IOException;
import java.util.HashSet;

import keyinfo.AppIntegrityMonitor;

public abstract class KeyInfoFactory {
    static {
        HashSet hashSet = new HashSet(5);
        hashSet.add(oids.BitmapCache.paramSetA);
        hashSet.add(oids.BitmapCache.paramSetB);
        hashSet.add(oids.BitmapCache.paramSetC);
        hashSet.add(oids.BitmapCache.exchangeSetA);
        hashSet.add(oids.BitmapCache.exchangeSetB);
    }

    /**
     * A null argument fails every instanceof test and ends in the IOException. An object that
     * implements several of the tested types takes the first matching branch, so reordering the
     * checks changes the result.
     */
    public static keyinfo.CloudJsonParser createKeyInfo(BitmapCache bitmapCache, DelegatingHolder delegatingHolder) throws IOException {
        if (bitmapCache instanceof ExportSettings) {
            ArchiveExtractor archiveExtractor = (ArchiveExtractor) bitmapCache;
            // The RSA branch uses the rsaEncryption identifier with CoverTransition.INSTANCE as
            // parameters and carries all eight CRT private-key values. It passes null as the last
            // argument, so unlike the branches below no public key is attached.
            return new keyinfo.CloudJsonParser(new algorithm.BitmapCache(keyinfo.AnalyticsResult.rsaEncryption, CoverTransition.INSTANCE), new AppIntegrityMonitor(archiveExtractor.modulus, archiveExtractor.publicExponent, archiveExtractor.exponent, archiveExtractor.p, archiveExtractor.q, archiveExtractor.dP, archiveExtractor.dQ, archiveExtractor.qInv), delegatingHolder, null);
        }
        if (bitmapCache instanceof EditorHost) {
            EditorHost editorHost = (EditorHost) bitmapCache;
            // Each remaining branch pairs its own identifier with the key data wrapped in
            // ExportProgressCallback with 0. It adds the data of a newly generated public key as
            // the last argument.
            return new keyinfo.CloudJsonParser(new algorithm.BitmapCache(keyoids.BitmapCache.editorHostId), new ExportProgressCallback(org.bouncycastle.util.c_2.c(editorHost.data), 0), delegatingHolder, org.bouncycastle.util.c_2.c(editorHost.generatePublicKey().data));
        }
        if (bitmapCache instanceof PreviewColors) {
            PreviewColors previewColors = (PreviewColors) bitmapCache;
            return new keyinfo.CloudJsonParser(new algorithm.BitmapCache(keyoids.BitmapCache.previewColorsId), new ExportProgressCallback(org.bouncycastle.util.c_2.c(previewColors.data), 0), delegatingHolder, org.bouncycastle.util.c_2.c(previewColors.generatePublicKey().data));
        }
        if (bitmapCache instanceof ActionHolder) {
            ActionHolder actionHolder = (ActionHolder) bitmapCache;
            return new keyinfo.CloudJsonParser(new algorithm.BitmapCache(keyoids.BitmapCache.actionHolderId), new ExportProgressCallback(org.bouncycastle.util.c_2.c(actionHolder.data), 0), delegatingHolder, org.bouncycastle.util.c_2.c(actionHolder.generatePublicKey().data));
        }
        if (!(bitmapCache instanceof CardFooterClickListener)) {
            throw new IOException("key parameters not recognized");
        }
        CardFooterClickListener cardFooterClickListener = (CardFooterClickListener) bitmapCache;
        return new keyinfo.CloudJsonParser(new algorithm.BitmapCache(keyoids.BitmapCache.cardFooterId), new ExportProgressCallback(org.bouncycastle.util.c_2.c(cardFooterClickListener.data), 0), delegatingHolder, org.bouncycastle.util.c_2.c(cardFooterClickListener.generatePublicKey().data));
    }
}
