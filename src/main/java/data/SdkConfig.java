package data;

/**
 * The SDK connection from the caller's ttConf; key id and secret stay char arrays until a form
 * body needs them.
 */
public final class SdkConfig {
    public final String region;
    public final String host;
    public final String clientId;
    /**
     * The arrays are stored as given and not copied, so later changes the caller makes show up
     * here.
     */
    public final char[] clientKeyId;
    public final char[] clientKeySecret;

    public SdkConfig(String region, String host, String clientId, char[] clientKeyId, char[] clientKeySecret) {
        this.region = region;
        this.host = host;
        this.clientId = clientId;
        this.clientKeyId = clientKeyId;
        this.clientKeySecret = clientKeySecret;
    }
}
