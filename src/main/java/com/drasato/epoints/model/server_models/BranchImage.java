/*
 * Pairs a branch id, which can only be set, with an image name that can be set and read; both are
 * null on a new instance.
 */
package com.drasato.epoints.model.server_models;

/**
 * One gallery image of a merchant branch. The image name is the image's URL.
 */
public class BranchImage {
    private String branchId;
    private String imageName;

    public BranchImage() {
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
