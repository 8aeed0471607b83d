/*
 * Stand-in for the Freshchat SDK, which no registry serves: only the members this app calls.
 */
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    String mFirstName;
    String mEmail;
    private String mPhoneCountryCode;
    private String mPhone;

    FreshchatUser() {
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPhone(String countryCode, String phone) {
        mPhoneCountryCode = countryCode;
        mPhone = phone;
    }
}
