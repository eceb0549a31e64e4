/*
 * Keeps the app's login details, chosen language, a flag and per-screen image values in one
 * private SharedPreferences file, each value under its own fixed string key. Every getter and
 * setter opens that same file through the stored context, so separate AppPreferences instances
 * read and write the same values. Setters write with commit, which saves before returning. Getters
 * fall back to a default when a key was never written: an empty string for most keys, "en" for the
 * language and false for the flag. Image values come in pairs, one key ending in En and one in Si
 * for each screen.
 */
package com.norbeto.android.hirustar.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Used only to reach the preferences file; the instance keeps it for its whole life.
     */
    private Context context;
    public AppPreferences(Context context) {
        this.context = context;
    }

    /**
     * Every accessor goes through this lookup, so the file name and MODE_PRIVATE must stay as they
     * are or values saved earlier are no longer found.
     */
    public SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("com.norbeto.android.hirustar.utils.settings", Context.MODE_PRIVATE);
    }

    public String sanitize(String string) {
        String res = string;

        return res;
    }

    public void setGoButtonPressed(boolean buttonPressed) {
        SharedPreferences settings = getPreferences();
        // commit blocks until the value is written and returns whether it succeeded; that result
        // is dropped here and in every other setter.
        settings.edit().putBoolean("GoButtonPressed", buttonPressed).commit();
    }

    public String getAuthToken() {
        SharedPreferences settings = getPreferences();
        // Returns an empty string when nothing is stored, so callers can test for a missing token
        // with isEmpty rather than against null.
        String res = settings.getString("AuthToken", "");
        return  res;
    }

    public void setAuthToken(String token) {
        SharedPreferences settings = getPreferences();
        // Passing null to putString removes the key, after which getAuthToken goes back to
        // returning the empty string.
        settings.edit().putString("AuthToken", token).commit();
    }

    public String getUserId() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("UserId", "");
        return  res;
    }

    public void setUserId(String id) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("UserId", id).commit();
    }

    public String getUserName() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("UserName", "");
        return  res;
    }

    public void setUserName(String uName) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("UserName", uName).commit();
    }

    public String getUserEmail() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("UserEmail", "");
        return  res;
    }

    public void setUserEmail(String uEmail) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("UserEmail", uEmail).commit();
    }

    public String getUserProfileImage() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("UserProfileImage", "");
        return  res;
    }

    public void setUserProfileImage(String imgUrl) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("UserProfileImage", imgUrl).commit();
    }

    /**
     * Returns "" until setVoteNoId has stored a value.
     */
    public String getVoteNoId() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("VoteNoId", "");
        return  res;
    }

    public void setVoteNoId(String voteNoId) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("VoteNoId", voteNoId).commit();
    }

    public void setLanguage(String language) {
        SharedPreferences settings = getPreferences();
        // Read back by getLanguage, which returns "en" until this has been called once.
        settings.edit().putString("Language", sanitize(language)).commit();
    }

    public boolean getGoButtonPressed() {
        SharedPreferences settings = getPreferences();
        // Defaults to false, so a fresh install reads as not pressed.
        boolean res = settings.getBoolean("GoButtonPressed", false);
        return res;
    }

    public String getLanguage() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("Language", "en");
        return  res;
    }

    /**
     * Each En key has a matching Si key stored separately, so updating the image for one language
     * leaves the other language's value as it was.
     */
    public void setImageMainEn(String imageMainEn) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageMainEn", sanitize(imageMainEn)).commit();
    }

    public String getImageMainEn() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageMainEn", "");
        return  res;
    }

    public void setImageCheckInEn(String imageCheckInEn) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageCheckInEn", sanitize(imageCheckInEn)).commit();
    }

    public String getImageCheckInEn() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageCheckInEn", "");
        return  res;
    }

    public void setImageVoteNextEn(String imageVoteNextEn) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageVoteNextEn", sanitize(imageVoteNextEn)).commit();
    }

    public String getImageVoteNextEn() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageVoteNextEn", "");
        return  res;
    }

    public void setImageVoteEn(String imageVoteEn) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageVoteEn", sanitize(imageVoteEn)).commit();
    }

    public String getImageVoteEn() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageVoteEn", "");
        return  res;
    }

    public void setImageThankEn(String imageThankEn) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageThankEn", sanitize(imageThankEn)).commit();
    }

    public String getImageThankEn() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageThankEn", "");
        return res;

    }

    public void setImageNextEn(String imageNextEn) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageNextEn", sanitize(imageNextEn)).commit();
    }

    public String getImageNextEn() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageNextEn", "");
        return res;
    }

    /**
     * Si counterparts of the En keys above, with the same empty-string default when unset.
     */
    public void setImageMainSi(String imageMainSi) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageMainSi", sanitize(imageMainSi)).commit();
    }

    public String getImageMainSi() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageMainSi", "");
        return  res;
    }

    public void setImageCheckInSi(String imageCheckInSi) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageCheckInSi", sanitize(imageCheckInSi)).commit();
    }

    public String getImageCheckInSi() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageCheckInSi", "");
        return  res;
    }

    public void setImageVoteNextSi(String imageVoteNextSi) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageVoteNextSi", sanitize(imageVoteNextSi)).commit();
    }

    public String getImageVoteNextSi() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageVoteNextSi", "");
        return  res;
    }

    public void setImageVoteSi(String imageVoteSi) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageVoteSi", sanitize(imageVoteSi)).commit();
    }

    public String getImageVoteSi() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageVoteSi", "");
        return  res;
    }

    public void setImageThankSi(String imageThankSi) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageThankSi", sanitize(imageThankSi)).commit();
    }

    public String getImageThankSi() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageThankSi", "");
        return  res;
    }

    public void setImageNextSi(String imageNextSi) {
        SharedPreferences settings = getPreferences();
        settings.edit().putString("ImageNextSi", sanitize(imageNextSi)).commit();
    }

    public String getImageNextSi() {
        SharedPreferences settings = getPreferences();
        String res = settings.getString("ImageNextSi", "");
        return  res;
    }
}
