/*
 * Copies the model's current User into the view's name fields. setView must be called before
 * getCurrentUser, because view is only assigned there and is used without a null check.
 */
package com.bratevo.tcandroid.sample.login;

public class LoginActivityPresenter {
    LoginActivityContract.View view;
    LoginActivityContract.Model model;

    public LoginActivityPresenter(LoginActivityContract.Model model){
        this.model = model;
    }

    public void setView(LoginActivityContract.View view){
        this.view=view;
    }

    public void getCurrentUser(){
        User u = model.getUser();
        view.setFirstName(u.firstName);
        view.setLastName(u.lastName);
    }
}
