package com.melvilor.project.backup;

/**
 * One record of the change journal: its type and its byte form.
 */
public interface BackupData {

    byte[] toBytes();

    BackupType getDataType();
}
