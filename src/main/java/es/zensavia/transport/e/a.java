/*
 * Lends the TLS client side the single identity held by a TokenManager. Whatever alias the
 * TokenManager reports is offered as the only client alias, and its certificate chain and private
 * key are handed out only when that same alias is asked for. Server aliases are never offered, so
 * this key manager serves client authentication alone. The alias is read from the TokenManager on
 * every call, so its current value decides each answer.
 */
package es.zensavia.transport.e;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * KeyManager of the token: answers with the TokenManager's alias, certificate chain and private key.
 */
final class a implements X509KeyManager {

    private final TokenManager tokenManager;

    a(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        String alias = tokenManager.getAlias();
        // With no alias the result is null rather than an empty array.
        return alias == null ? null : new String[] { alias };
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return tokenManager.getAlias();
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return isTokenAlias(alias) ? tokenManager.getCertificateChain() : null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return isTokenAlias(alias) ? tokenManager.getPrivateKey() : null;
    }

    private boolean isTokenAlias(String alias) {
        return alias != null && alias.equals(tokenManager.getAlias());
    }
}
