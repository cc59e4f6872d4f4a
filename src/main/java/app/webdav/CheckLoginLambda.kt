/*
 * Checks the cloud folder and reports the outcome through initCallback.
 */
package app.webdav

import android.util.Log

fun WebDavCloudDrive.checkAndLogin(): Unit?
{

    try
    {
        // Returns null without any callback when there is no root folder, or when folderExists
        // yields null because webDavHelper is missing. Any exception goes to onLoginFail with that
        // exception.
        if (getRootFolder() != null)
        {
            var createSuccess = webDavHelper?.folderExists("MomentJournal_CloudData")
            if (createSuccess == false)
            {
                Log.i("CloudDrive", "${Thread.currentThread().name}:checkAndLogin 根目录检查，为创建成功 onLoginFail")
                return initCallback?.onLoginFail(null)
            } else if (createSuccess == true)
            {
                Log.i("CloudDrive", "${Thread.currentThread().name}:checkAndLogin 根目录检查，创建成功 onLoginSuccess")
                return initCallback?.onLoginSuccess()
            }

        }
        return null

    } catch (e: Exception)
    {
        return initCallback?.onLoginFail(e)
    }
}
