/*
 * 替身：代替JDK 6 的 sun.net.ftp.FtpClient。
 * JDK 7 起该类换成了另一套API，JDK 9 起其包属于 java.base，类路径上无法加载同名类，
 * 故此处只保留 FtpUtil 调用的成员，实际工作交给 commons-net 的 FTPClient（被动模式）。
 * 除 sendServer 外，服务器的每次拒绝都抛出IOException。
 */
package ftp;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP客户端，按JDK 6 的旧接口调用 commons-net
 */
public class FtpClient {

	private final Client client = new Client();

	/**
	 * 可以把命令原样写到控制连接的FTPClient
	 */
	private static class Client extends FTPClient {
		void write(String command) throws IOException {
			_controlOutput_.write(command);
			_controlOutput_.flush();
		}
	}

	/**
	 * 连接FTP服务器的21端口
	 */
	public void openServer(String host) throws IOException {
		openServer(host, 21);
	}

	/**
	 * 连接FTP服务器的指定端口，并使用被动模式
	 */
	public void openServer(String host, int port) throws IOException {
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			client.disconnect();
			throw new IOException("FTP服务器拒绝连接：" + client.getReplyString());
		}
		client.enterLocalPassiveMode();
	}

	/**
	 * 连接超时（毫秒）
	 */
	public void setConnectTimeout(int timeout) {
		client.setConnectTimeout(timeout);
	}

	/**
	 * 控制连接及数据连接的读取超时（毫秒）
	 */
	public void setReadTimeout(int timeout) throws IOException {
		client.setSoTimeout(timeout);
		client.setDataTimeout(Duration.ofMillis(timeout));
	}

	/**
	 * 登录
	 */
	public void login(String user, String password) throws IOException {
		check(client.login(user, password));
	}

	/**
	 * 设置二进制传输方式
	 */
	public void binary() throws IOException {
		check(client.setFileType(FTP.BINARY_FILE_TYPE));
	}

	/**
	 * 下载文件，关闭返回的流即完成传输
	 */
	public InputStream get(String name) throws IOException {
		InputStream in = client.retrieveFileStream(name);
		check(in != null);
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				super.close();
				check(client.completePendingCommand());
			}
		};
	}

	/**
	 * 上传文件，关闭返回的流即完成传输
	 */
	public OutputStream put(String name) throws IOException {
		OutputStream out = client.storeFileStream(name);
		check(out != null);
		return new FilterOutputStream(out) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				super.close();
				check(client.completePendingCommand());
			}
		};
	}

	/**
	 * 切换工作目录
	 */
	public void cd(String dir) throws IOException {
		check(client.changeWorkingDirectory(dir));
	}

	/**
	 * 把命令原样写到控制连接，命令须以CRLF结尾；不读取应答
	 */
	public void sendServer(String command) throws IOException {
		client.write(command);
	}

	/**
	 * 读取一条应答，返回应答码
	 */
	public int readServerResponse() throws IOException {
		return client.getReply();
	}

	/**
	 * 退出并断开连接
	 */
	public void closeServer() throws IOException {
		if (client.isConnected()) {
			try {
				client.logout();
			} finally {
				client.disconnect();
			}
		}
	}

	/**
	 * 服务器拒绝时抛出异常
	 */
	private void check(boolean ok) throws IOException {
		if (!ok)
			throw new IOException("FTP服务器拒绝：" + client.getReplyString());
	}
}
