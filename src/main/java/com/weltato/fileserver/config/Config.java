/*
 * Spring bean holding twelve settings (server addresses, image width and height, a project name,
 * customer and SMS credentials), each injected once when the bean is created and readable through
 * its public fields or getters. Every value comes from a property placeholder first and, only when
 * that property is missing, from the configProperties bean. Setters let code overwrite injected
 * values later, and equals, hashCode and toString all read the same twelve fields, so a change
 * made through a setter shows up in all three.
 */
package com.weltato.fileserver.config;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name "config", so other beans and expressions can refer to it by that
 * name instead of by type.
 */
@Component("config")
public class Config {

    /**
     * The part after the colon in ${key:default} is used only when the placeholder cannot be
     * resolved; here that default is a SpEL map lookup of the same key in the configProperties
     * bean.
     */
    @Value("${nasServerUrl:#{configProperties['nasServerUrl']}}")
    public String nasServerUrl;

    /**
     * Boxed Boolean, so the field can hold null; equals and hashCode treat a null here as equal
     * only to another null.
     */
    @Value("${nasServerPriority:#{configProperties['nasServerPriority']}}")
    public Boolean nasServerPriority;

    @Value("${fileServerUrl:#{configProperties['fileServerUrl']}}")
    public String fileServerUrl;

    @Value("${fileServerUrlLocal:#{configProperties['fileServerUrlLocal']}}")
    public String fileServerUrlLocal;

    /**
     * Spring converts the resolved text to int, so a value that is not an integer makes bean
     * creation fail.
     */
    @Value("${width:#{configProperties['width']}}")
    public int width;

    @Value("${height:#{configProperties['height']}}")
    public int height;

    @Value("${projectName:#{configProperties['projectName']}}")
    public String projectName;

    @Value("${customerId:#{configProperties['customerId']}}")
    public String customerId;

    @Value("${customerKey:#{configProperties['customerKey']}}")
    public String customerKey;

    @Value("${smsServerUrl:#{configProperties['smsServerUrl']}}")
    public String smsServerUrl;

    @Value("${smsCustomerId:#{configProperties['smsCustomerId']}}")
    public String smsCustomerId;

    @Value("${smsCustomerKey:#{configProperties['smsCustomerKey']}}")
    public String smsCustomerKey;

    /**
     * Uses reflection, so every declared field, including the key fields, appears in the output.
     */
    @Override
    public String toString() {
        // DEFAULT_STYLE renders as ClassName@hash[field=value,...] with one entry per field.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.DEFAULT_STYLE);
    }

    /**
     * equals and hashCode read fields through these getters, so a subclass that overrides a getter
     * changes the comparison too.
     */
    public String getNasServerUrl() {
        return nasServerUrl;
    }

    public Boolean getNasServerPriority() {
        return nasServerPriority;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public String getFileServerUrlLocal() {
        return fileServerUrlLocal;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public String getSmsServerUrl() {
        return smsServerUrl;
    }

    public String getSmsCustomerId() {
        return smsCustomerId;
    }

    public String getSmsCustomerKey() {
        return smsCustomerKey;
    }

    /**
     * Setters replace the injected value on this shared bean; anything that reads the field
     * afterwards sees the new value.
     */
    public void setNasServerUrl(String nasServerUrl) {
        this.nasServerUrl = nasServerUrl;
    }

    public void setNasServerPriority(Boolean nasServerPriority) {
        this.nasServerPriority = nasServerPriority;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public void setFileServerUrlLocal(String fileServerUrlLocal) {
        this.fileServerUrlLocal = fileServerUrlLocal;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public void setSmsServerUrl(String smsServerUrl) {
        this.smsServerUrl = smsServerUrl;
    }

    public void setSmsCustomerId(String smsCustomerId) {
        this.smsCustomerId = smsCustomerId;
    }

    public void setSmsCustomerKey(String smsCustomerKey) {
        this.smsCustomerKey = smsCustomerKey;
    }

    /**
     * Compares all twelve fields in declaration order and returns false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Config)) return false;
        final Config other = (Config) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to refuse base instances.
        if (!other.canEqual(this)) return false;
        final Object this$nasServerUrl = this.getNasServerUrl();
        final Object other$nasServerUrl = other.getNasServerUrl();
        // Null-safe check: two nulls count as equal, while one null against a non-null value
        // counts as different.
        if (this$nasServerUrl == null ? other$nasServerUrl != null : !this$nasServerUrl.equals(other$nasServerUrl))
            return false;
        final Object this$nasServerPriority = this.getNasServerPriority();
        final Object other$nasServerPriority = other.getNasServerPriority();
        if (this$nasServerPriority == null ? other$nasServerPriority != null : !this$nasServerPriority.equals(other$nasServerPriority))
            return false;
        final Object this$fileServerUrl = this.getFileServerUrl();
        final Object other$fileServerUrl = other.getFileServerUrl();
        if (this$fileServerUrl == null ? other$fileServerUrl != null : !this$fileServerUrl.equals(other$fileServerUrl))
            return false;
        final Object this$fileServerUrlLocal = this.getFileServerUrlLocal();
        final Object other$fileServerUrlLocal = other.getFileServerUrlLocal();
        if (this$fileServerUrlLocal == null ? other$fileServerUrlLocal != null : !this$fileServerUrlLocal.equals(other$fileServerUrlLocal))
            return false;
        // Primitive ints are compared with != directly, so no null handling is needed for width
        // and height.
        if (this.getWidth() != other.getWidth()) return false;
        if (this.getHeight() != other.getHeight()) return false;
        final Object this$projectName = this.getProjectName();
        final Object other$projectName = other.getProjectName();
        if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName))
            return false;
        final Object this$customerId = this.getCustomerId();
        final Object other$customerId = other.getCustomerId();
        if (this$customerId == null ? other$customerId != null : !this$customerId.equals(other$customerId))
            return false;
        final Object this$customerKey = this.getCustomerKey();
        final Object other$customerKey = other.getCustomerKey();
        if (this$customerKey == null ? other$customerKey != null : !this$customerKey.equals(other$customerKey))
            return false;
        final Object this$smsServerUrl = this.getSmsServerUrl();
        final Object other$smsServerUrl = other.getSmsServerUrl();
        if (this$smsServerUrl == null ? other$smsServerUrl != null : !this$smsServerUrl.equals(other$smsServerUrl))
            return false;
        final Object this$smsCustomerId = this.getSmsCustomerId();
        final Object other$smsCustomerId = other.getSmsCustomerId();
        if (this$smsCustomerId == null ? other$smsCustomerId != null : !this$smsCustomerId.equals(other$smsCustomerId))
            return false;
        final Object this$smsCustomerKey = this.getSmsCustomerKey();
        final Object other$smsCustomerKey = other.getSmsCustomerKey();
        if (this$smsCustomerKey == null ? other$smsCustomerKey != null : !this$smsCustomerKey.equals(other$smsCustomerKey))
            return false;
        // Reached only when every one of the twelve fields matched.
        return true;
    }

    /**
     * A subclass that adds fields should override this to accept only its own type, otherwise a
     * base instance could compare equal to it.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Config;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies the running value by 59 and adds that
        // field's hash, with 0 for null; for example, a null nasServerUrl gives 1*59+0 = 59, then
        // a TRUE nasServerPriority (hash 1231) gives 59*59+1231 = 4712. Int overflow wraps
        // silently.
        final int PRIME = 59;
        int result = 1;
        final Object $nasServerUrl = this.getNasServerUrl();
        result = result * PRIME + ($nasServerUrl == null ? 0 : $nasServerUrl.hashCode());
        final Object $nasServerPriority = this.getNasServerPriority();
        result = result * PRIME + ($nasServerPriority == null ? 0 : $nasServerPriority.hashCode());
        final Object $fileServerUrl = this.getFileServerUrl();
        result = result * PRIME + ($fileServerUrl == null ? 0 : $fileServerUrl.hashCode());
        final Object $fileServerUrlLocal = this.getFileServerUrlLocal();
        result = result * PRIME + ($fileServerUrlLocal == null ? 0 : $fileServerUrlLocal.hashCode());
        // The int value itself serves as the hash contribution.
        result = result * PRIME + this.getWidth();
        result = result * PRIME + this.getHeight();
        final Object $projectName = this.getProjectName();
        result = result * PRIME + ($projectName == null ? 0 : $projectName.hashCode());
        final Object $customerId = this.getCustomerId();
        result = result * PRIME + ($customerId == null ? 0 : $customerId.hashCode());
        final Object $customerKey = this.getCustomerKey();
        result = result * PRIME + ($customerKey == null ? 0 : $customerKey.hashCode());
        final Object $smsServerUrl = this.getSmsServerUrl();
        result = result * PRIME + ($smsServerUrl == null ? 0 : $smsServerUrl.hashCode());
        final Object $smsCustomerId = this.getSmsCustomerId();
        result = result * PRIME + ($smsCustomerId == null ? 0 : $smsCustomerId.hashCode());
        final Object $smsCustomerKey = this.getSmsCustomerKey();
        result = result * PRIME + ($smsCustomerKey == null ? 0 : $smsCustomerKey.hashCode());
        return result;
    }
}
