package com.evvania.message.notifier.utiil;

import com.evvania.message.notifier.manager.UpdateManager;

import java.io.File;

public class CleanerUtil {

    /**
     * Deletes the downloaded archives. The unpacked versions stay for the updater.
     */
    public static void cleanup() {
        File[] archives = UpdateManager.getInstance().getUpdateFolder()
                .listFiles((folder, name) -> name.endsWith(ExtractUtils.TAR_EXT));
        if (archives != null) {
            for (File archive : archives) {
                archive.delete();
            }
        }
    }
}
