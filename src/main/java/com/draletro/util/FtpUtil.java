/*
 * Downloads and uploads files over FTP through one static FtpClient shared by every caller. init
 * stores the connection settings, connects once to prove them and then closes the client again in
 * finally. Later transfers reconnect and retry once when their first FTP call throws. Connections
 * use binary mode and 20-second timeouts, paths may be re-encoded through ftpEncoding, and uploads
 * try to create the parent directory when changing into it fails.
 */
package com.draletro.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ftp.FtpClient;

/**
 * FTP上传下载工具类
 */
public class FtpUtil {
	private static final Logger log = LoggerFactory.getLogger(FtpUtil.class);

	/**
	 * ftp服务器地址
	 */
	public static String ip = System.getProperty("ftp.ip", "192.168.1.110");

	/**
	 * 端口号
	 */
	public static int port = 21;

	/**
	 * 用户
	 */
	public static String user = "anonymous";

	/**
	 * 密码
	 */
	public static String psw = "user@com";

	/**
	 * 缓冲区大小
	 */
	public static int bufSize = 10 * 1024;

	/**
	 * ftp客户端编码
	 */
	public static String ftpEncoding = "";

	/**
	 * 是否使用端口连接
	 */
	public static boolean isUsePort = false;

	/**
	 * Replaced by every connect; only connect is synchronized, and the transfer methods use
	 * whichever client it last assigned.
	 */
	private static FtpClient fc = null;

	public static void init(String ftpIp, int ftpPort, String ftpUser,
			String ftpPsw, int buf) {
		ip = ftpIp;
		port = ftpPort;
		user = ftpUser;
		psw = ftpPsw;
		bufSize = buf;
		if (log.isInfoEnabled()) {
			log
					.info("\n"
							+ "初始化FTP连接参数完成， ftp_ip : "
							+ ip
							+ " , port : "
							+ port
							+ " , ftp_user : "
							+ user
							+ " , psw : "
							+ (StringUtil.isNull(psw) ? "空密码" : "*******")
							+ " , bufSize : "
							+ bufSize + " , is_use_prot : " + isUsePort);
		}

		// The client is closed in finally whether or not connect succeeded, and a connect failure
		// is only logged.
		try {
			connect();
		} catch (IOException e) {
			log.error("ftp error:",e);
		} finally {
			distory();
		}
	}

	public synchronized static void connect() throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("初始化FTP连接对象。。");
		}
		fc = new FtpClient();
		// isUsePort decides whether the configured port is passed; otherwise openServer gets the
		// host alone.
		if (isUsePort)
			fc.openServer(ip, port);
		else
			fc.openServer(ip);
		if (log.isDebugEnabled()) {
			log.debug("连接FTP服务器成功。。");
		}
		fc.setConnectTimeout(20000);
		fc.setReadTimeout(20000);
		fc.login(user, psw);
		if (log.isDebugEnabled()) {
			log.debug("使用用户名密码登陆FTP成功。。");
		}
		fc.binary();
		if (log.isDebugEnabled()) {
			log.debug("设置文件传输方式为二进制形式。。");
		}
	}

	/**
	 * 从一个ftp文件获取一个byte数组
	 * 
	 * @param fileName
	 *            文件名
	 * @return 文件的二进制数据
	 * @throws IOException
	 *             如果打开FTP文件失败或无法关闭流将抛出异常
	 */
	public static byte[] getFileTobytes(String fileName) throws IOException {

		// Chunks of up to bufSize bytes are copied into an in-memory buffer, so the whole file is
		// held in memory before returning.
		byte[] buf = new byte[bufSize];
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		try {

			if (!StringUtil.isNull(ftpEncoding)) {
				if (log.isDebugEnabled()) {
					log
							.debug("使用 " + ftpEncoding + " 编码对文件路径进行转码！");
				}
				fileName = new String(fileName.getBytes(ftpEncoding));
			}
			// Any exception from the first get, including a null client before init, triggers one
			// new connect and a single retry; a failing retry propagates.
			try{
				bis = new BufferedInputStream(fc.get(fileName), bufSize);
			} catch (Exception e) {
				log.info("超时重连: " + e);
				connect();
				bis = new BufferedInputStream(fc.get(fileName), bufSize);
			}
			bos = new ByteArrayOutputStream();
			
			if (log.isDebugEnabled()) {
				log.debug("开始下载文件: '" + fileName + "'  。。");
			}
			int i = 0;
			while ((i = bis.read(buf)) != -1) {

				if (log.isDebugEnabled()) {
					log.debug("读取了 " + i + " 字节, 文件共下载了 " + bos.size()
							+ " 字节。");
				}
				bos.write(buf, 0, i);
			}
			if (log.isDebugEnabled()) {
				log.debug("设置文件传输方式为二进制形式。。");
			}
			return bos.toByteArray();
		} catch (IOException e) {
			log.error("从FTP( " + ip + " )下载文件('" + fileName
							+ "')出现异常 : " + e);
			throw e;
		} finally {
			if (bis != null)
				try {
					bis.close();
				} catch (IOException e) {
					log.warn("关闭BufferedInputStream流出现异常: " + e);
				}
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("关闭ByteArrayOutputStream流出现异常: " + e);
				}
		}
	}

	/**
	 * 通过二进制数组对FTP上传文件，会自动创建FTP中不存在的目录
	 * 
	 * @param par
	 *            二进制数组
	 * @param path
	 *            FTP文件的路径
	 * @return 文件路径
	 * @throws IOException
	 *             若过程中出现异常，将被抛出
	 */
	public static String putFileTobytes(byte[] par, String path)
			throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(par);
		return putFileTobytes(bis, path);
	}

	/**
	 * 通过文件对对FTP上传文件，会自动创建FTP中不存在的目录
	 * 
	 * @param file
	 *            外部文件对象
	 * @param path
	 *            FTP文件的路径
	 * @return 文件路径
	 * @throws IOException
	 *             若过程中出现异常，将被抛出
	 */
	public static String putFileTobytes(File file, String path)
			throws IOException {
		FileInputStream fis = new FileInputStream(file);
		return putFileTobytes(fis, path);
	}

	/**
	 * 上传文件到FTP，例如，路径为\a\b\c时，会自动调用mkd创建\a\b
	 * 
	 * @param is
	 *            输入流，方法内会关闭该流
	 * @param path
	 *            路径
	 * @return 文件路径
	 * @throws IOException
	 *             若过程中出现异常，将被抛出
	 */
	public static String putFileTobytes(InputStream is, String path)
			throws IOException {
		byte[] buf = new byte[bufSize];
		BufferedOutputStream osFtp = null;
		BufferedInputStream bis = new BufferedInputStream(is, bufSize);
		try {

			if (!StringUtil.isNull(ftpEncoding)) {
				if (log.isDebugEnabled()) {
					log
							.debug("使用 " + ftpEncoding + " 编码对文件路径进行转码！");
				}
				path = new String(path.getBytes(ftpEncoding));
			}
			// The parent is everything before the last backslash, so \a\b\c.txt gives \a\b; a path
			// without a backslash makes substring throw.
			String tempPath = path.substring(0, path.lastIndexOf("\\"));
			// cd checks that the parent exists, reconnecting once on any failure; if the retried
			// cd throws IOException, a raw mkd command is sent and its reply read before the
			// upload starts.
			try {
				try{
					fc.cd(tempPath); // be sure the path is existed
				} catch(Exception e){
					log.info("超时重连: " + e);
					connect();
					fc.cd(tempPath); // be sure the path is existed
				}
			} catch (IOException e) {
				fc.sendServer("mkd " + tempPath + "\r\n");// create the dir
				fc.readServerResponse();
			}
			// put receives the full path, not one relative to the directory just entered.
			osFtp = new BufferedOutputStream(fc.put(path), bufSize);
			if (log.isDebugEnabled()) {
				log
						.debug("开始上传文件: '" + path + "'  。。");

			}
			int i = 0;
			while ((i = bis.read(buf)) != -1) {
				if (log.isDebugEnabled()) {
					log.debug("读取了 " + i + " 字节, 文件共上传了 " + i
							+ " 字节。");
				}
				osFtp.write(buf, 0, i);
			}
			if (log.isDebugEnabled()) {
				log
						.debug("设置文件传输方式为二进制形式。。");
			}
			return path;
		} catch (IOException e) {
			log.error("上传文件到FTP( " + ip + " )，文件('" + path + "')出现异常 : " + e);
			throw e;
		} finally {
			// Closing bis also closes the caller's stream, which every overload relies on.
			if (bis != null)
				try {
					bis.close();
				} catch (IOException e) {
					log.warn("关闭输入流出现异常: " + e);
				}
			if (osFtp != null)
				try {
					osFtp.close();
				} catch (IOException e) {
					log.warn("关闭FTP输出流出现异常: " + e);
				}
		}
	}
	
	/**
	 * Closes the shared client but keeps the reference in fc until connect replaces it.
	 */
	public static void distory(){
		if (fc != null){
			try {
				fc.closeServer();
				
			} catch (IOException e) {
				log.warn("关闭FtpClient出现异常: " + e);
			}
		}
	}

	/**
	 * Downloads one fixed path every ten seconds forever, printing the time after each download.
	 */
	public static void main(String[] args) throws Exception {

		while (true) {
			FtpUtil
					.getFileTobytes("\\wfxxcj\\lkhy\\201112\\mdzG6WCTXuh08UIA5d1dTghvhO2xjL66lyy76Z87Wkc%3D");
			System.out.println(new Date());
			Thread.sleep(1000 * 10);
		}
	}
}
