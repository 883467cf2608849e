/*
 * Plain holder for one institution entry: its uuid, display name, role string and installation id.
 * All four fields are protected strings, so subclasses and classes in the same package can write
 * them directly instead of going through the setters.
 */
package com.zalterel.android.model.vo.user;

/**
 * {@link Institution} contains information about a User's Education Institutions
 * <p/>
 * This is a POJO only contains simple datatypes
 */
public class Institution {

    // Fields ----------------------------------------------------------------------------------------------------------------------------------------------------

    protected String installationId;
    /**
     * Direct writes to this and the other protected fields skip the setters, so no setter logic
     * can be relied on to run.
     */
    protected String name;
    protected String role;
    protected String uuid;

    // Getters ---------------------------------------------------------------------------------------------------------------------------------------------------

    public String getInstallationId() {
        return installationId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw role string; nothing here converts or checks it against InstitutionRole.
     */
    public String getRole() {
        return role;
    }

    public String getUuid() {
        return uuid;
    }

    // Setters ---------------------------------------------------------------------------------------------------------------------------------------------------

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // Overrides -------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Prints uuid, role, name and installationId in that order, unquoted, so a null field
        // shows as the text null.
        return "Institution{" +
                "uuid = " + uuid +
                ", role = " + role +
                ", name = " + name +
                ", installationId = " + installationId +
                "}";
    }
}
