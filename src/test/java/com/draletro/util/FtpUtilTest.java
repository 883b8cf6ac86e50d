package com.draletro.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 在内嵌的FTP服务器上上传、下载文件
 */
class FtpUtilTest {

	@TempDir
	static Path home;

	private static FtpServer server;

	@BeforeAll
	static void startServer() throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 takes any free port. The real port is read back from the listener after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("test");
		user.setPassword("pw");
		user.setHomeDirectory(home.toString());
		// Without WritePermission the user can only read, and uploads would be refused.
		user.setAuthorities(List.of(new WritePermission()));
		sf.getUserManager().save(user);
		server = sf.createServer();
		server.start();
		FtpUtil.isUsePort = true;
		FtpUtil.init("127.0.0.1", sf.getListener("default").getPort(), "test", "pw", 1024);
	}

	@AfterAll
	static void stopServer() {
		FtpUtil.distory();
		server.stop();
	}

	@Test
	void putCreatesFolderThenGet() throws IOException {
		// Byte values cycle through 0..255, so any text-mode translation of CR or LF would break
		// the comparison.
		byte[] bs = new byte[3000];
		for (int i = 0; i < bs.length; i++)
			bs[i] = (byte) i;
		// The home has no pics folder before this call, so the upload itself must create it.
		assertEquals("\\pics\\a.jpg", FtpUtil.putFileTobytes(bs, "\\pics\\a.jpg"));
		assertArrayEquals(bs, Files.readAllBytes(home.resolve("pics").resolve("a.jpg")));
		assertArrayEquals(bs, FtpUtil.getFileTobytes("\\pics\\a.jpg"));
	}

	@Test
	void missingFileThrows() {
		assertThrows(IOException.class, () -> FtpUtil.getFileTobytes("\\none.jpg"));
	}

	@Test
	void mainPollsTheFile() throws Exception {
		Path dir = Files.createDirectories(home.resolve("wfxxcj/lkhy/201112"));
		// The test only waits for main to print something. It does not check what main printed.
		Files.write(dir.resolve("mdzG6WCTXuh08UIA5d1dTghvhO2xjL66lyy76Z87Wkc%3D"), new byte[] { 1, 2 });
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced for the whole JVM, so the finally block below must restore it.
		System.setOut(new PrintStream(printed, true));
		Thread main = new Thread(() -> {
			try {
				FtpUtil.main(new String[0]);
			} catch (Exception e) {
				// 中断时结束轮询
			}
		});
		try {
			main.start();
			// Waits at most about 10 seconds (100 × 100 ms) and stops as soon as anything is
			// printed.
			for (int i = 0; i < 100 && printed.size() == 0; i++)
				Thread.sleep(100);
		} finally {
			// main keeps polling until interrupted. The exception it then throws is swallowed
			// inside the thread.
			main.interrupt();
			main.join();
			System.setOut(out);
		}
		assertTrue(printed.size() > 0, "main未打印时间");
	}
}
