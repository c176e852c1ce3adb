/*
 * Read-only holder for the Android part of a version record: a version number, a must flag and a
 * download URL. It has no setters, so only reflection or the class itself can fill its fields.
 */
package com.torrarel.bean;

public class VersionInfo {
    private AndroidVersion android;

    public AndroidVersion getAndroid() {
        return android;
    }

    public static class AndroidVersion {
        private int version;
        private boolean must;
        private String downloadUrl;

        public int getVersion() {
            return version;
        }

        public boolean isMust() {
            return must;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
