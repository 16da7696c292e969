package com.obvovan.vid_add.dto;

/**
 * A user as stored under user_tbl/<user_id> (BgProcess writes the children one by one). Firebase
 * maps it by these property names, so userId, images, status and token are also the child keys
 * that Const names. status is "1" while the user is in the app, "0" after.
 */
public class UserDto1 {
    private String userId, name, images, age, gender, about, status, token;

    public UserDto1() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
