/*
 * Holds a photo reference that may have a remote path, a local path or both, and prefers the local
 * one when a caller asks for a single path.
 */
package com.cyvilio.petowner.dataModels;

public class Photo {
    private String remotePath;
    private String localPath;

    public boolean isEmpty() {
        return (remotePath == null || remotePath.isEmpty()) && (localPath == null || localPath.isEmpty());
    }

    /**
     * Returns remotePath, which may be null, whenever localPath is null or empty.
     */
    public String getPath() {
        if (localPath != null && !localPath.isEmpty()) {
            return localPath;
        }
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void clearPhotoData() {
        remotePath = null;
        localPath = null;
    }
}
