package com.zalterel.android.model.vo.user;

/**
 * {@link UnauthenticatedUser} represents a placeholder user filled with mock values
 */
public class UnauthenticatedUser extends ApplicationUser {

    /**
     * Fills every inherited field with fixed mock values so code that reads user data never meets
     * nulls when nobody is signed in.
     */
    public UnauthenticatedUser() {
        uuid = "mock-uuid";
        accessToken = "mock-accessToken";
        refreshToken = "mock-refreshToken";
        email = "unauthenticated@user.com";
        name = "Unauthenticated User";
        familyName = "User";
        givenName = "Unauthenticated";
        primaryInstitutionUuid = "mock-iUuid";
    }
}
