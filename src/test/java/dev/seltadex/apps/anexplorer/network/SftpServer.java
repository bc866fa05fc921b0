package dev.seltadex.apps.anexplorer.network;

import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Apache SSHD with SFTP on 127.0.0.1, run by LoopbackServer in a JVM of its own: on the tests' class
 * path, SSHD's file system providers break Robolectric's start. Arguments: the home folder, the
 * password of "user" and the port (0 for any). It makes a new host key each start and, as OpenSSH's
 * sshd by default, opens at most 10 channels on a connection. Prints its port, then serves until its
 * standard input ends.
 */
public final class SftpServer {

    public static void main(String[] args) throws Exception {
        final SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(Integer.parseInt(args[2]));
        CoreModuleProperties.MAX_CONCURRENT_CHANNELS.set(server, 10);
        final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        server.setKeyPairProvider(keys);
        server.setPasswordAuthenticator((name, password, session) -> "user".equals(name) && args[1].equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(Paths.get(args[0])));
        server.start();
        System.out.println(server.getPort());
        System.out.flush();
        while (System.in.read() != -1) {
            // Serves until the tests close the pipe or end
        }
        server.stop(true);
        System.exit(0);
    }
}
