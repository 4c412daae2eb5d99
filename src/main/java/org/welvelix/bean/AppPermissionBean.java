/*
 * Plain holder for camera and album authorization states. Both are kept as strings, not booleans,
 * and stay null until their setters run.
 */
package org.welvelix.bean;

public class AppPermissionBean {
    String cameraAuthorized;
    String albumAuthorized;

    public String getCameraAuthorized() {
        return cameraAuthorized;
    }

    public void setCameraAuthorized(String cameraAuthorized) {
        this.cameraAuthorized = cameraAuthorized;
    }

    public String getAlbumAuthorized() {
        return albumAuthorized;
    }

    public void setAlbumAuthorized(String albumAuthorized) {
        this.albumAuthorized = albumAuthorized;
    }
}
