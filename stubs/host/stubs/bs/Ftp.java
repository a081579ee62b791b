package stubs.bs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Stands in for the base station's FTP service, which the app reads with commons-net
 * (common/CFTP.java: anonymous login with an empty password, binary, passive) to fetch the files
 * the RMS list names, as "dir/name". Served by Apache FtpServer: at start the sample home is laid
 * out under its RMS file names in a fresh folder, <root>/rms/, which is the anonymous user's home.
 */
final class Ftp {
	static final String DIR = "rms";

	private final BaseStation m_bs;
	private FtpServer m_server;
	private Path m_root;

	Ftp(BaseStation bs) {
		m_bs = bs;
	}

	void start() throws Exception {
		m_root = Files.createTempDirectory("bs-ftp");
		put(m_bs.home().rmsFiles());

		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress(m_bs.m_bindAddress);
		lf.setPort(m_bs.m_ftpPort);
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setPassivePorts(m_bs.m_ftpPassivePorts);
		dc.setPassiveAddress(m_bs.m_bindAddress);
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		sf.addListener("default", lf.createListener());

		ConnectionConfigFactory cc = new ConnectionConfigFactory();
		cc.setAnonymousLoginEnabled(true);
		sf.setConnectionConfig(cc.createConnectionConfig());

		PropertiesUserManagerFactory um = new PropertiesUserManagerFactory();
		sf.setUserManager(um.createUserManager());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(m_root.toString());
		sf.getUserManager().save(anonymous);

		m_server = sf.createServer();
		m_server.start();
	}

	/** Lays the files out under their RMS names in the anonymous user's rms/ folder. */
	synchronized void put(java.util.List<Home.RmsFile> files) throws java.io.IOException {
		Path dir = Files.createDirectories(m_root.resolve(DIR));
		for (Home.RmsFile f : files) {
			if (f.bytes != null)
				Files.write(dir.resolve(f.name), f.bytes);
			else
				Files.copy(f.source, dir.resolve(f.name), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	void stop() {
		if (m_server != null)
			m_server.stop();
		if (m_root != null) {
			try (Stream<Path> walk = Files.walk(m_root)) {
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (Exception e) {
				// temp folder
			}
		}
	}
}
