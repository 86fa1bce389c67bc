// Stand-in for the Freshchat SDK (not served here): the chatting user's name.
package com.freshchat.consumer.sdk;

public class FreshchatUser {

    String firstName;
    String lastName;

    FreshchatUser() {
    }

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }
}
