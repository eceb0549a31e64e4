package com.norbeto.android.hirustar.model;

/**
 * One contestant. The string fields start as "" so the getters return non-null until a setter is
 * given null; index starts at 0.
 */
public class Record implements java.io.Serializable {
    private String id = "";
    private String name = "";
    private String location = "";
    private String profileImage = "";
    private int index;

    public String getId() {
        return id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public int getIndex() {
        return index;
    }
}
