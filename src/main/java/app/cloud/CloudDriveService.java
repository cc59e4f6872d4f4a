/*
 * Contract for a remote file store used for backups. It covers account sign-in and selection, and
 * listing, uploading, downloading and deleting remote items, each described by a CloudFileItem. It
 * also answers used-space queries. Upload and download calls can report progress through a
 * ProgressListener. Sign-in outcomes are reported to the CloudLoginCallback set with
 * setInitCallback.
 */
package app.cloud;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.progress2.ProgressListener;
import kotlin.coroutines.Continuation;

public interface CloudDriveService {
    void disconnect();
    CloudFileItem createRemoteFile(File localFile, String remoteName, String remoteParentId, MimeType mimeType);
    boolean uploadWithListener(String remoteFileId, File localFile, ProgressListener listener) throws IOException;
    boolean fetchFile(String remoteFileId, File destFile) throws IOException;
    ArrayList<CloudFileItem> listFiles(String remoteParentId);
    void markDeleted(CloudFileItem item);
    byte[] readContent(CloudFileItem item);
    byte[] readThumbnail(CloudFileItem item);
    void deleteRemote(CloudFileItem item);
    Long getUsedSpace() throws InterruptedException;
    String getAccountEmail();
    ArrayList<CloudFileItem> listBackups();
    void selectAccount(String email);

    /**
     * Returns Object and takes a kotlin Continuation, which is the form Kotlin uses for suspend
     * functions, so Kotlin callers can suspend on it; initDrive has the same form with a Boolean
     * result.
     */
    Object authenticate(AppCompatActivity activity, Continuation<? super Object> continuation);

    void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data);

    Object initDrive(Context context, Continuation<? super Boolean> continuation);

    void setInitCallback(CloudLoginCallback callback);

    void revokeAccess(String email);

    boolean isLoggedIn();

    void downloadFile(File file, MimeType mimeType, ProgressListener listener);

    String getFileHash(File backup);

    CloudFileItem uploadFile(String string, File trashFile, String string2, String string3);


}
