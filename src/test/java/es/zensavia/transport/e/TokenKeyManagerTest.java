/*
 * Checks the token key manager against a mocked TokenManager whose alias is "token". The alias is
 * chosen and listed, the chain and key come back as the mock's own objects, and any other alias or
 * server-side question yields null.
 */
package es.zensavia.transport.e;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class TokenKeyManagerTest {

    @Test
    void answersForTheTokenAliasOnly() {
        TokenManager tokenManager = mock(TokenManager.class);
        X509Certificate[] chain = { mock(X509Certificate.class) };
        PrivateKey key = mock(PrivateKey.class);
        when(tokenManager.getAlias()).thenReturn("token");
        when(tokenManager.getCertificateChain()).thenReturn(chain);
        when(tokenManager.getPrivateKey()).thenReturn(key);

        a keyManager = new a(tokenManager);

        assertEquals("token", keyManager.chooseClientAlias(new String[] { "EC" }, null, null));
        assertArrayEquals(new String[] { "token" }, keyManager.getClientAliases("EC", null));
        // assertSame rather than equality shows that the TokenManager's array and key are passed
        // through unchanged.
        assertSame(chain, keyManager.getCertificateChain("token"));
        assertSame(key, keyManager.getPrivateKey("token"));
        // "other" differs from the mocked alias, so the isTokenAlias check makes both lookups
        // return null.
        assertNull(keyManager.getCertificateChain("other"));
        assertNull(keyManager.getPrivateKey("other"));
        assertNull(keyManager.chooseServerAlias("EC", null, null));
    }
}
