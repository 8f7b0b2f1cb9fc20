/*
 * Lets implementers reach UpdateManager.getInstance() through an inherited default getter.
 */
package com.evvania.message.notifier.jobs;

import com.evvania.message.notifier.manager.UpdateManager;

public interface UpdateComponent {
    
    default public UpdateManager getUpdateManager() {
        return UpdateManager.getInstance();
    }

}
