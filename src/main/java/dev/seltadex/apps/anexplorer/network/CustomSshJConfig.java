/*
 * Adjusts SSHJ's default configuration so random numbers come from one shared JCE-backed
 * generator, with the registerBouncyCastle flag ignored, and only RSA and DSA signatures are
 * offered.
 */
package dev.seltadex.apps.anexplorer.network;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.signature.SignatureDSA;
import net.schmizz.sshj.signature.SignatureRSA;
import net.schmizz.sshj.transport.random.JCERandom;
import net.schmizz.sshj.transport.random.SingletonRandomFactory;

public class CustomSshJConfig  extends DefaultConfig {
    @Override
    public void initRandomFactory(boolean registerBouncyCastle) {
        setRandomFactory(new SingletonRandomFactory(new JCERandom.Factory()));
    }

    @Override
    public void initSignatureFactories() {
        // Replaces the signature list with just these two, so no other signature type can be
        // negotiated.
        setSignatureFactories(
                new SignatureRSA.Factory(),
                new SignatureDSA.Factory()
        );
    }

}
