/*
 * Plain holder of the signed-in user's tokens and identity fields, set one by one through setters
 * and read back through getters. Email, family name and given name can be set but have no getter
 * here, so outside the package and subclasses email is seen only through toString and the two
 * names not at all. toString prints the identity fields and the institution id and leaves out both
 * tokens.
 */
package com.zalterel.android.model.vo.user;

/**
 * {@link ApplicationUser} holds the signed-in user: the tokens and the claims of the ID token
 * <p/>
 * This is a POJO only contains simple datatypes
 */
public class ApplicationUser {

    // Fields ----------------------------------------------------------------------------------------------------------------------------------------------------

    protected String uuid;
    /**
     * The access and refresh tokens are kept as given strings; nothing in this class parses,
     * checks or expires them.
     */
    protected String accessToken;
    protected String refreshToken;
    protected String email;
    protected String name;
    protected String familyName;
    protected String givenName;
    /**
     * Id of the institution used as primary; the main screen test expects it to change here when
     * another institution is chosen in the selector.
     */
    protected String primaryInstitutionUuid;

    // Getters ---------------------------------------------------------------------------------------------------------------------------------------------------

    public String getUuid() {
        return uuid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryInstitutionUuid() {
        return primaryInstitutionUuid;
    }

    // Setters ---------------------------------------------------------------------------------------------------------------------------------------------------

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setPrimaryInstitutionUuid(String primaryInstitutionUuid) {
        this.primaryInstitutionUuid = primaryInstitutionUuid;
    }

    // Overrides -------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Family and given name are left out along with the tokens; a null field prints as the
        // word null through string concatenation.
        return "ApplicationUser{" +
                "uuid = " + uuid +
                ", email = " + email +
                ", name = " + name +
                ", primaryInstitutionUuid = " + primaryInstitutionUuid +
                "}";
    }
}
