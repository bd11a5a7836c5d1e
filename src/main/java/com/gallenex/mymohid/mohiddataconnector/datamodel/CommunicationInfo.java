/*
 * Holds the masjid's location parts (country, state, region, masjid) and the pieces and results of
 * the server address, with plain getters and setters. Every field starts as a non-null string, so
 * getters return null only after a setter is given null.
 */
package com.gallenex.mymohid.mohiddataconnector.datamodel;

/**
 * The masjid's address parts and the server addresses built from them.
 */
public class CommunicationInfo {

    private String country = "";
    private String state = "";
    private String region = "";
    private String masjid = "";
    private String prefix = "http://";
    private String postfix = "portal-host.example";
    /**
     * The full POST and GET addresses start empty and are only stored here through their setters.
     * This class does not build them from the parts above.
     */
    private String postAddress = "";
    private String getAddress = "";

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }

    public String getMasjid() { return masjid; }
    public void setMasjid(String masjid) { this.masjid = masjid; }

    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }

    public String getPostfix() { return postfix; }
    public void setPostfix(String postfix) { this.postfix = postfix; }

    public String getPostAddress() { return postAddress; }
    public void setPostAddress(String postAddress) { this.postAddress = postAddress; }

    public String getGetAddress() { return getAddress; }
    public void setGetAddress(String getAddress) { this.getAddress = getAddress; }
}
