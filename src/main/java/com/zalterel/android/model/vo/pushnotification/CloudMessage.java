/*
 * Mutable holder for the ids carried by one push message: the message id, the institution and
 * person uuids, and the resource's id, institution id and type. Every field is a String that
 * starts as null and is only set through setters, with no parsing or checks.
 */
package com.zalterel.android.model.vo.pushnotification;

/**
 * {@link CloudMessage} describes a push notification sent from the server
 * <p>
 * It contains all information needed to formulate a useful notification to the end-user
 */
public class CloudMessage {

    private String id;
    private String institutionUuid;
    /**
     * personUuid and institutionUuid are stored like the other fields but are not part of
     * toString.
     */
    private String personUuid;
    private String resourceId;
    private String resourceInstitutionId;
    /**
     * resourceType and type are two separate strings; nothing here checks or links their values.
     */
    private String resourceType;
    private String type;

    public String getId() {
        return id;
    }

    public String getInstitutionUuid() {
        return institutionUuid;
    }

    public String getPersonUuid() {
        return personUuid;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceInstitutionId() {
        return resourceInstitutionId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstitutionUuid(String institutionUuid) {
        this.institutionUuid = institutionUuid;
    }

    public void setPersonUuid(String personUuid) {
        this.personUuid = personUuid;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceInstitutionId(String resourceInstitutionId) {
        this.resourceInstitutionId = resourceInstitutionId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The output is labelled PushNotification rather than CloudMessage, and it prints only
        // five of the seven fields, leaving out institutionUuid and personUuid.
        return "PushNotification{" +
                "id='" + id + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceInstitutionId='" + resourceInstitutionId + '\'' +
                ", type='" + type + '\'' +
                ", resourceType='" + resourceType + '\'' +
                '}';
    }
}
