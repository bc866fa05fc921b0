/*
 * Value holder for a storage location's path, set at construction.
 */
package com.welvelix.common.model;

public class StorageData {
    /** Storage path */
    public String mStoragePath;

    public StorageData(StorageType type, String storagePath) {
        mStoragePath = storagePath;
    }
}
