package com.bratevo.tcandroid.sample.login;

/**
 * The user the login sample's model hands to its presenter (first and last name).
 */
public class User {
    String firstName;
    String lastName;
}
