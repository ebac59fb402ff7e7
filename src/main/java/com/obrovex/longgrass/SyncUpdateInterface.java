/*
 * Callback that receives a WBSyncResult through onSyncReturn when a sync returns.
 */
package com.obrovex.longgrass;

import com.obrovex.longgrass.service.WBSyncResult;

public interface SyncUpdateInterface {
    public void onSyncReturn(WBSyncResult result);
}
