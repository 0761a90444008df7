/*
 * An immutable pair of a package identifier and an authorization string, mapped by Gson from the
 * PackageIdentifier and Authorization keys. Both fields are final and are set only by the
 * constructor, and equals, hashCode and toString all use both of them.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Firmware implements Serializable {

    @SerializedName("PackageIdentifier")
    private final String packageIdentifier;
    @SerializedName("Authorization")
    private final String authorization;

    /**
     * Consulted on the other object in equals, so a subclass can opt out and equality stays
     * symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Firmware;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Firmware)) return false;
        Firmware other = (Firmware) o;
        if (!other.canEqual(this)) return false;
        Object this$packageIdentifier = this.getPackageIdentifier();
        Object other$packageIdentifier = other.getPackageIdentifier();
        if (this$packageIdentifier == null ? other$packageIdentifier != null : !this$packageIdentifier.equals(other$packageIdentifier))
            return false;
        Object this$authorization = this.getAuthorization();
        Object other$authorization = other.getAuthorization();
        return !(this$authorization == null ? other$authorization != null : !this$authorization.equals(other$authorization));
    }

    /**
     * Folds both strings in as result*59 + hash, using 0 for null; two null fields give 3481.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $packageIdentifier = this.getPackageIdentifier();
        result = result * PRIME + ($packageIdentifier == null ? 0 : $packageIdentifier.hashCode());
        Object $authorization = this.getAuthorization();
        result = result * PRIME + ($authorization == null ? 0 : $authorization.hashCode());
        return result;
    }

    /**
     * The text includes the authorization value as well as the identifier.
     */
    public String toString() {
        return "Firmware(packageIdentifier=" + this.getPackageIdentifier() + ", authorization=" + this.getAuthorization() + ")";
    }

    /**
     * Either argument may be null; equals, hashCode and toString all handle null fields.
     */
    public Firmware(String packageIdentifier, String authorization) {
        this.packageIdentifier = packageIdentifier;
        this.authorization = authorization;
    }

    public String getPackageIdentifier() {
        return this.packageIdentifier;
    }

    public String getAuthorization() {
        return this.authorization;
    }
}
