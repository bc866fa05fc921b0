/*
 * Starts a real FTP, SFTP or SMB server on loopback for network tests and returns its port, login
 * name and a way to stop it. start picks the server by scheme. FTP runs in this process. SFTP runs
 * as a child JVM that prints its port on standard output and stops when its standard input closes.
 * SMB runs smbd on a generated configuration after pdbedit registers the login. Each start path
 * builds the matching stop action that close runs.
 */
package dev.seltadex.apps.anexplorer.network;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A server of the tests on 127.0.0.1, at a port of its own, serving the folder "pub" of a home
 * folder to USER with PASSWORD: Apache FtpServer, Apache SSHD with SFTP (SftpServer, in a JVM of its
 * own), or Samba's smbd speaking SMB1 (its share is "pub"). Closing it stops it.
 */
public final class LoopbackServer implements Closeable {
    /**
     * One password for every server kind, so tests can log in without knowing which one started.
     */
    public static final String PASSWORD = "secret";

    /**
     * The port the server actually listens on, which may have been chosen by the system rather
     * than the caller.
     */
    public final int port;
    /**
     * "user" for FTP and SFTP; for SMB, the operating system user running the tests.
     */
    public final String user;
    /**
     * Stop action built by the start path that made this server.
     */
    private final Closeable mStop;

    private LoopbackServer(int port, String user, Closeable stop) {
        this.port = port;
        this.user = user;
        mStop = stop;
    }

    public static LoopbackServer start(String scheme, File home) throws Exception {
        switch (scheme) {
            case "ftp": {
                final FtpServerFactory factory = new FtpServerFactory();
                final ListenerFactory listenerFactory = new ListenerFactory();
                listenerFactory.setServerAddress("127.0.0.1");
                // Port 0 lets the system pick a free port; the real one is read from the listener
                // only after the server has started.
                listenerFactory.setPort(0);
                final Listener listener = listenerFactory.createListener();
                factory.addListener("default", listener);
                final BaseUser user = new BaseUser();
                user.setName("user");
                user.setPassword(PASSWORD);
                user.setHomeDirectory(home.getPath());
                // WritePermission lets the user change files in its home, not only read them.
                user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
                factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
                factory.getUserManager().save(user);
                final FtpServer server = factory.createServer();
                server.start();
                return new LoopbackServer(listener.getPort(), "user", server::stop);
            }
            case "sftp":
                return startSftp(home, 0);
            // Any scheme other than ftp and sftp starts smbd.
            default:
                return startSmbd(home);
        }
    }

    /**
     * SftpServer in a JVM of its own, on SSHD's jars and the tests' classes, which the build names,
     * at the port given (0 for any).
     */
    public static LoopbackServer startSftp(File home, int listenPort) throws Exception {
        // The class path is the trimmed contents of the file named by the sftp.server.classpath
        // property, then the path separator and the sftp.server.classes property.
        final String classPath = new String(Files.readAllBytes(Paths.get(System.getProperty("sftp.server.classpath"))),
                StandardCharsets.UTF_8).trim() + File.pathSeparator + System.getProperty("sftp.server.classes");
        final File log = new File(home, ".sftp.log");
        // The child runs on this JVM's own java binary; its error output goes to .sftp.log in the
        // home folder, so a failed start can report it.
        final Process java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "dev.seltadex.apps.anexplorer.network.SftpServer", home.getAbsolutePath(), PASSWORD,
                String.valueOf(listenPort))
                .redirectError(log).start();
        // Closing the child's standard input ends its read loop, so it stops its server and exits;
        // awaitEnd kills it if it has not ended within 10 seconds.
        final Closeable stop = () -> {
            java.getOutputStream().close();
            awaitEnd(java);
        };
        // Blocks until the child prints its bound port as its first line; null means its output
        // ended before that, so it did not start.
        final String port = new BufferedReader(new InputStreamReader(java.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (port == null) {
            stop.close();
            throw new IOException("the SFTP server did not start: " + new String(Files.readAllBytes(log.toPath())));
        }
        return new LoopbackServer(Integer.parseInt(port), "user", stop);
    }

    /** smbd with a configuration of its own in the home folder; its user is this process's user. */
    private static LoopbackServer startSmbd(File home) throws Exception {
        final int port;
        // Binding port 0 on loopback and closing at once yields a port that was free a moment ago,
        // which smbd is then told to use.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        final File dir = new File(home, ".smb");
        dir.mkdirs();
        final String d = dir.getAbsolutePath();
        final File conf = new File(dir, "smb.conf");
        Files.write(conf.toPath(), ("[global]\nserver role = standalone server\nserver min protocol = NT1\nntlm auth = yes\n"
                + "interfaces = 127.0.0.1\nbind interfaces only = yes\nsmb ports = " + port + "\ndisable netbios = yes\n"
                + "passdb backend = tdbsam:" + d + "/passdb.tdb\nstate directory = " + d + "\nlock directory = " + d
                + "\ncache directory = " + d + "\nprivate dir = " + d + "\npid directory = " + d + "\nncalrpc dir = " + d
                + "/ncalrpc\nlog file = " + d + "/log\nload printers = no\nprinting = bsd\nprintcap name = /dev/null\n"
                + "disable spoolss = yes\n[pub]\npath = " + home.getAbsolutePath() + "/pub\nread only = no\n").getBytes(StandardCharsets.UTF_8));
        final String user = System.getProperty("user.name");
        // -t makes pdbedit read the new password from standard input, so it is written twice, as
        // entry and confirmation, and then the stream is closed.
        final Process pdbedit = new ProcessBuilder("pdbedit", "-s", conf.getPath(), "-a", "-u", user, "-t")
                .redirectErrorStream(true).redirectOutput(new File(dir, "pdbedit.out")).start();
        pdbedit.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        pdbedit.getOutputStream().close();
        // A run longer than 30 seconds or a nonzero exit ends here with pdbedit's output, because
        // without the account smbd could not log the user in.
        if (!pdbedit.waitFor(30, TimeUnit.SECONDS) || pdbedit.exitValue() != 0) {
            pdbedit.destroyForcibly();
            throw new IOException("pdbedit failed: " + new String(Files.readAllBytes(new File(dir, "pdbedit.out").toPath())));
        }
        // In a process group of its own, since smbd ends its group when it stops
        final Process smbd = new ProcessBuilder("smbd", "-s", conf.getPath(), "--foreground")
                .redirectErrorStream(true).redirectOutput(new File(dir, "smbd.out")).start();
        final Closeable stop = () -> {
            // smbd's child processes are ended first, then smbd itself, so that none of them is
            // left running.
            smbd.descendants().forEach(ProcessHandle::destroy);
            smbd.destroy();
            awaitEnd(smbd);
        };
        // Polls until smbd accepts a connection: 100 tries, each up to 200 ms to connect plus a
        // 200 ms sleep after a failure, so about 40 seconds at most before stopping it and
        // reporting smbd.out.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return new LoopbackServer(port, user, stop);
            } catch (IOException e) {
                Thread.sleep(200);
            }
        }
        stop.close();
        throw new IOException("smbd did not start: " + new String(Files.readAllBytes(new File(dir, "smbd.out").toPath())));
    }

    /** Waits up to 10 seconds for a server process that was told to stop, then kills it. */
    private static void awaitEnd(Process process) {
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting kills the process at once instead of waiting out the
            // rest.
            process.destroyForcibly();
        }
    }

    @Override
    public void close() throws IOException {
        // Runs the stop action from the start path: FtpServer.stop, closing the SFTP child's
        // input, or ending smbd and its children.
        mStop.close();
    }
}
