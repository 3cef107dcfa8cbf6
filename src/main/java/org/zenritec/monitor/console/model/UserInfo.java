package org.zenritec.monitor.console.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The console's account. The login token is a SHA-256 digest of username, password and salt, so the
 * cookie never holds the password itself.
 */
public class UserInfo {

    private final String username;
    private final String password;
    private final String salt;

    public UserInfo(String username, String password, String salt) {
        this.username = username;
        this.password = password;
        this.salt = salt;
    }

    /**
     * An account without username or password accepts no login.
     */
    public boolean matches(String reqUsername, String reqPassword) {
        return username != null && password != null
            && username.equals(reqUsername) && password.equals(reqPassword);
    }

    public String token() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((username + ":" + password + ":" + salt).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isValidToken(String monitorId) {
        return monitorId != null && username != null && password != null
            && MessageDigest.isEqual(token().getBytes(StandardCharsets.UTF_8), monitorId.getBytes(StandardCharsets.UTF_8));
    }
}
