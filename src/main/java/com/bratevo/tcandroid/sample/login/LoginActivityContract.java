/*
 * Declares the login sample's three roles: a view that holds the first and last names and shows
 * messages, a model that creates and returns a User, and a presenter that connects them.
 */
package com.bratevo.tcandroid.sample.login;

public interface LoginActivityContract {
    interface View {
        String getFirstName();
        void setFirstName(String firstName);

        String getLastName();
        void setLastName(String lastName);

        void showUserSaveMessage();
        void showInputError();
        void showUserNotAvailable();
    }

    interface Model {
        void createUser(String firstName, String lastName);
        User getUser();
    }

    interface Presenter{
        void setView(View view);
        void saveUser();
        void loginButtonClicked();
        void getCurrentUser();
    }

}
