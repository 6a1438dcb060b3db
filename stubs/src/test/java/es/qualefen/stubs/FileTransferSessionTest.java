package es.qualefen.stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.qualefen.TestKeystore;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.filetransfer.FileTransferSession;
import es.qualefen.opengate.session.filetransfer.FileTransferSessionException;
import es.qualefen.opengate.session.filetransfer.FileTransferSessionListener;
import es.qualefen.utils.asbuffer.ASBuffer;

public class FileTransferSessionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File root;
	File local;
	FileTransferServerStub server;
	FileTransferSession session;
	byte[] data = new byte[5000];

	@Before
	public void start() throws Exception {
		new Random(7).nextBytes(data);
		root = tmp.newFolder("server");
		local = tmp.newFolder("client");
		Files.write(new File(local, "data.bin").toPath(), data);
		Properties users = new Properties();
		users.setProperty("user", "secret");
		server = new FileTransferServerStub(root, users, 500);
		session = new FileTransferSession(local.getPath());
	}

	@After
	public void stop() throws Exception {
		session.disconnect();
		server.stop();
	}

	private void connect(boolean ssl) throws Exception {
		int port = server.start("127.0.0.1", 0, ssl);
		session.connect("127.0.0.1", port, "user", "secret", "channel", "org", ssl, 5000);
	}

	private byte[] read(File dir, String path) throws Exception {
		return Files.readAllBytes(new File(dir, path).toPath());
	}

	@Test
	public void refusedLogin() throws Exception {
		int port = server.start("127.0.0.1", 0, false);
		try {
			session.connect("127.0.0.1", port, "user", "wrong", "channel", "org", false, 5000);
			fail();
		} catch (FileTransferSessionException e) {
			assertEquals("Invalid username or password", e.getMessage());
		}

		// the refused client closes its connection: a server that answers 401 by hand sees it end
		try (ServerSocket fake = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			final int fakePort = fake.getLocalPort();
			new Thread() {
				public void run() {
					try {
						session.connect("127.0.0.1", fakePort, "user", "wrong", "channel", "org", false, 5000);
					} catch (FileTransferSessionException expected) {
					}
				}
			}.start();
			try (Socket peer = fake.accept()) {
				ASBuffer.readMessage(peer.getInputStream());
				ASBuffer refusal = new ASBuffer();
				refusal.appendInt(401);
				refusal.appendString("no");
				refusal.writeMessage(peer.getOutputStream());
				peer.setSoTimeout(5000);
				assertEquals(-1, peer.getInputStream().read());
			}
		}
	}

	@Test
	public void putWithProgressGetListMoveDeleteMkdir() throws Exception {
		connect(false);
		final AtomicInteger progress = new AtomicInteger();
		session.setFileTranferListener(new FileTransferSessionListener() {
			public int handlePutProgress(FileTransferStatus s, int i, String n, boolean end) {
				progress.set((int) s.m_acumSize);
				return FT_ACTION_CONTINUE;
			}
			public int handleGetProgress(FileTransferStatus s, int i, String n, boolean end) {
				return FT_ACTION_CONTINUE;
			}
		});
		session.put("data.bin", "in/deep/data.bin", true);
		assertEquals(5000, progress.get());
		assertArrayEquals(data, read(root, "in/deep/data.bin"));

		session.get("copy/data.bin", "in/deep/data.bin", true);
		assertArrayEquals(data, read(local, "copy/data.bin"));

		session.mkdir("empty", null);
		assertTrue(new File(root, "empty").isDirectory());
		session.moveFile("in/moved.bin", "in/deep/data.bin", false, null);
		String[] names = session.list("in", null);
		Arrays.sort(names);
		assertEquals("[deep, moved.bin]", Arrays.toString(names));
		session.deleteFile("in/moved.bin", null);
		assertFalse(new File(root, "in/moved.bin").exists());
		try {
			session.get("missing.bin", "in/moved.bin");
			fail();
		} catch (FileTransferSessionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("601"));
		}
		// a download over a file that another holder has locked leaves that file as it was
		session.put("data.bin", "again.bin");
		try (FileChannel held = FileChannel.open(new File(local, "copy/data.bin").toPath(), StandardOpenOption.WRITE);
				FileLock lock = held.lock()) {
			session.get("copy/data.bin", "again.bin");
			fail();
		} catch (FileTransferSessionException expected) {
		}
		assertArrayEquals(data, read(local, "copy/data.bin"));
		session.disconnect();
		try {
			session.mkdir("after", null);
			fail();
		} catch (FileTransferSessionException e) {
			assertEquals("File transfer client not connected", e.getMessage());
		}
	}

	@Test
	public void cancelledPutAndPartialGetAreResumed() throws Exception {
		connect(false);
		session.setFileTranferListener(new FileTransferSessionListener() {
			public int handlePutProgress(FileTransferStatus s, int i, String n, boolean end) {
				return FT_ACTION_CANCEL;
			}
			public int handleGetProgress(FileTransferStatus s, int i, String n, boolean end) {
				return FT_ACTION_CONTINUE;
			}
		});
		try {
			session.put("data.bin", "data.bin");
			fail();
		} catch (FileTransferSessionException e) {
			assertEquals(1024, new File(root, "data.bin").length());
		}
		session.setFileTranferListener(null);
		session.put("data.bin", "data.bin", true, false, null);
		assertArrayEquals(data, read(root, "data.bin"));

		Files.write(new File(local, "part.bin").toPath(), Arrays.copyOf(data, 3000));
		session.get("part.bin", "data.bin", true, false, -1);
		assertArrayEquals(data, read(local, "part.bin"));
	}

	@Test
	public void corruptPartialFileIsNotResumed() throws Exception {
		connect(false);
		session.put("data.bin", "data.bin");
		byte[] wrong = Arrays.copyOf(data, 3000);
		wrong[10]++;
		Files.write(new File(local, "part.bin").toPath(), wrong);
		try {
			session.get("part.bin", "data.bin", true, false, 0);
			fail();
		} catch (FileTransferSessionException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("602"));
		}
	}

	@Test
	public void requestWithNotificationOverSsl() throws Exception {
		File keystore = TestKeystore.create("ogserver.keystore");
		File client = new File(keystore.getParentFile(), "ogclient.keystore");
		Files.copy(keystore.toPath(), client.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		client.deleteOnExit();
		connect(true);
		OGMessage notification = new OGMessage();
		notification.getHeader().setIdentifier("device");
		notification.addString("uploaded");
		session.put("data.bin", "data.bin", false, false, notification);
		assertArrayEquals(data, read(root, "data.bin"));
		session.mkdir("next", null);
	}
}
