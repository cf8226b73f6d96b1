/*
 * Wraps a single token string, set at construction and read through getToken.
 */
package unnamed;

public class TokenHolder {
    private String token;

    public String getToken() {
        return token;
    }

    public TokenHolder(String token) {

        this.token = token;
    }
}
