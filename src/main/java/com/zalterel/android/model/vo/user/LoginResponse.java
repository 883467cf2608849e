package com.zalterel.android.model.vo.user;

/**
 * {@link LoginResponse} is the token endpoint's answer; Gson fills the fields from the JSON keys
 */
public class LoginResponse {

    // Fields ----------------------------------------------------------------------------------------------------------------------------------------------------

    protected String id_token;
    /**
     * Field names keep the underscore spelling of the JSON keys, since Gson maps keys by field
     * name unless told otherwise.
     */
    protected String access_token;
    protected String refresh_token;

    // Getters ---------------------------------------------------------------------------------------------------------------------------------------------------

    public String getId_token() {
        return id_token;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
