// Stand-in for be.ppareit.swiftp.FTPServerService (the SwiFTP server service); an Android Service that hands
// the serving on to Apache FtpServer (org.apache.ftpserver:ftpserver-core).
package be.ppareit.swiftp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves FTP with the settings the app writes to the default shared preferences: "username", "password",
 * "portNum" (default 2121) and "chrootDir" (the root every user sees). An empty user name lets anyone in
 * as "anonymous". Starting it while it runs restarts it with the current settings.
 */
public class FTPServerService extends Service {
    private static final String TAG = "FTPServerService";
    private static final int DEFAULT_PORT = 2121;

    private static FtpServer sServer;

    public static synchronized boolean isRunning() {
        return sServer != null && !sServer.isStopped();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String userName = settings.getString("username", "");
        String password = settings.getString("password", "");
        String root = settings.getString("chrootDir", getFilesDir().getPath());
        int port = DEFAULT_PORT;
        try {
            port = Integer.parseInt(settings.getString("portNum", String.valueOf(DEFAULT_PORT)).trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "portNum is not a number, using " + DEFAULT_PORT);
        }
        try {
            startServer(userName, password, root, port);
        } catch (FtpException | RuntimeException e) {
            Log.e(TAG, "FTP server failed to start on port " + port + ": " + e);
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    /**
     * Serving goes through Apache FtpServer, with one user who has write permission, whereas
     * SwiFTP runs its own FTP session threads.
     */
    private static synchronized void startServer(String userName, String password, String root, int port)
            throws FtpException {
        stopServer();
        new File(root).mkdirs();

        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());

        boolean anonymous = userName == null || userName.isEmpty();
        ConnectionConfigFactory connectionConfig = new ConnectionConfigFactory();
        connectionConfig.setAnonymousLoginEnabled(anonymous);
        serverFactory.setConnectionConfig(connectionConfig.createConnectionConfig());

        BaseUser user = new BaseUser();
        user.setName(anonymous ? "anonymous" : userName);
        user.setPassword(anonymous ? null : password);
        user.setHomeDirectory(root);
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        user.setAuthorities(authorities);
        serverFactory.getUserManager().save(user);

        FtpServer server = serverFactory.createServer();
        server.start();
        sServer = server;
        Log.i(TAG, "FTP server started on port " + port + ", root " + root);
    }

    private static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
            Log.i(TAG, "FTP server stopped");
        }
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
