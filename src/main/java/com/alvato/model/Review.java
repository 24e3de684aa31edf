/*
 * Holds one review as plain string data: reviewer name and picture, comment, like and unlike
 * counts, rating, time and like flag, exposed both as public fields and through getters and
 * setters.
 */
package com.alvato.model;

public class Review {

    public String id;
    public String name;
    public String comment;
    public String like_counts;
    public String unlike_counts;
    public String rating;
    public String time;
    public String user_pic;
    public String is_like;
    public String created_at;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setLike_counts(String like_counts) {
        this.like_counts = like_counts;
    }

    public String getLike_counts() {
        return like_counts;
    }

    public void setUnlike_counts(String unlike_counts) {
        this.unlike_counts = unlike_counts;
    }

    public String getUnlike_counts() {
        return unlike_counts;
    }

    /**
     * Trims the input only to test its length. A single character such as " 4 " is stored as
     * "4.0", while any longer value such as "4.5 " is stored untrimmed, exactly as given. The
     * argument must be non-null, since trim is called on it.
     */
    public void setRating(String rating) {
        this.rating = rating.trim().length()==1?rating.trim()+".0":rating;
    }

    public String getRating() {
        return rating;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }



}
