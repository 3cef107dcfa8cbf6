/*
 * Checks UserInfo's credential matching and its token. The token must not expose the password,
 * must change with the salt, and must validate only itself. An account with a null password must
 * accept neither a login nor its own token.
 */
package org.zenritec.monitor.console.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UserInfoTest {

    final UserInfo user = new UserInfo("admin", "secret", "salt");

    @Test
    void matchesOnlyTheRightPair() {
        assertTrue(user.matches("admin", "secret"));
        assertFalse(user.matches("admin", "wrong"));
        // Empty and null credentials must give false rather than throw.
        assertFalse(user.matches("", ""));
        assertFalse(user.matches(null, null));
    }

    @Test
    void tokenIsDerivedFromUsernamePasswordAndSalt() {
        String token = user.token();
        assertFalse(token.contains("secret"));
        // Same user and password with another salt must give another token.
        assertNotEquals(token, new UserInfo("admin", "secret", "pepper").token());
        assertTrue(user.isValidToken(token));
        assertFalse(user.isValidToken("secret"));
        assertFalse(user.isValidToken(null));
    }

    @Test
    void accountWithoutPasswordAcceptsNoLogin() {
        UserInfo noPassword = new UserInfo("admin", null, "salt");
        assertFalse(noPassword.matches("admin", null));
        // Even the token this account issues itself is refused.
        assertFalse(noPassword.isValidToken(noPassword.token()));
    }
}
