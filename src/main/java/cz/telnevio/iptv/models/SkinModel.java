/*
 * Plain holder for skin and platform settings: the skin name and its URL, a URI string used for
 * the internal-IP lookup, the product name, a quote text, and the platform time both as a string
 * and as a long. The fields are public, so they can be set directly or through the accessors, and
 * both routes reach the same storage.
 */
package cz.telnevio.iptv.models;

public class SkinModel {
    public String skin;
    public String skin_url;
    public String getinternalip_uri;
    public String productname;
    public String quote;
    public String platform_time;
    /**
     * Kept separately from platform_time; setting one never updates the other, so the two can
     * disagree.
     */
    public long platform_timestamp;

    public String getSkin() {
        return skin;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getSkin_url() {
        return skin_url;
    }

    public void setSkin_url(String skin_url) {
        this.skin_url = skin_url;
    }

    public String getGetinternalip_uri() {
        return getinternalip_uri;
    }

    public void setGetinternalip_uri(String getinternalip_uri) {
        this.getinternalip_uri = getinternalip_uri;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getPlatform_time() {
        return platform_time;
    }

    public void setPlatform_time(String platform_time) {
        this.platform_time = platform_time;
    }

    public long getPlatform_timestamp() {
        return platform_timestamp;
    }

    public void setPlatform_timestamp(long platform_timestamp) {
        this.platform_timestamp = platform_timestamp;
    }
}
