package com.lorvalor.tia.cardUtils;

/**
 * One profile of the swipe deck, as ChoiceCRUD.getProfiles(1) lists it.
 */
public class Profile {

    private final String name;
    private final String age;
    private final String location;
    private final String imageUrl;
    private final String profileUserID;

    public Profile(String name, String age, String location, String imageUrl, String profileUserID) {
        this.name = name;
        this.age = age;
        this.location = location;
        this.imageUrl = imageUrl;
        this.profileUserID = profileUserID;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getprofileUserID() {
        return profileUserID;
    }
}
