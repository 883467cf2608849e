package com.zalterel.android.model.vo.user;

/**
 * {@link InstitutionRole} describes the possible roles a User can have given an Institution
 */
public enum InstitutionRole {

    ADMIN("admin", "role_admin"),
    AFFILIATE("affiliate", "role_affiliate"),
    ALUM("alum", "role_alum"),
    CARER("carer", "role_carer"),
    EMPLOYEE("employee", "role_employee"),
    FACULTY("faculty", "role_faculty"),
    // Manual Role: carries the same id and translation id as NONE
    MANUAL("none", "role_none"),
    MEMBER("member", "role_member"),
    NONE("none", "role_none"),
    STAFF("staff", "role_staff"),
    STUDENT("student", "role_student");

    // -----------------------------------------------------------------------------------------------------------------

    private String id;
    private String translationId;

    /**
     * Each role has an internal id and a separate key used for localization.
     */
    InstitutionRole(String id, String translationId) {
        this.id = id;
        this.translationId = translationId;
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return a string constant that is the id of the institution role that is used to represent the role internally in the app
     */
    public final String getId() {
        return id;
    }

    /**
     * @return a string constant that is suitable for localization
     */
    public final String getTranslationId() {
        return translationId;
    }
}
