package com.welvelix.common.model;

/**
 * The enum of the storage type.
 */
public enum StorageType{
    	/** Standard storage decided by Android */
    	InternalStorage(0),
    	/** Secondary external storage */
    	ExternalStorage(1),
    	/** Removable SD card storage */
    	SdCard(2);

    StorageType(int value) {}
}
