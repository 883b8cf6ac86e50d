/*
 * Sends a POST through a URLConnection by writing name=value& pairs straight into the request body
 * as they are added, then reads the text reply. Calls go addParameter, sendMsg, receMsg, then
 * closeStream. Unlike TraffHttp, nothing is stored, sorted, signed or URL-encoded, so callers must
 * encode values themselves.
 */
package com.draletro.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * post提交交工具类
 */
public class HttpConnect {

	private final Logger log = LoggerFactory.getLogger(HttpConnect.class);
	
	/**
	 * 链接的url
	 */
	private URL url;

	/**
	 * 链接对象
	 */
	private URLConnection con;

	/**
	 * 输出流
	 */
	private BufferedWriter bw;

	/**
	 * 输入流
	 */
	private BufferedReader br;

	/**
	 * 字符编码，默认UTF-8
	 */
	private String charCode;
	
	/**
	 * Created only when debug logging is on at construction; every use sits behind the same check.
	 */
	private StringBuilder debugSB;
	
	private static final String DEFAULT_CODE="UTF-8";
	
	private static final int TIMEOUT=10*1000;

	/**
	 * 创建HttpConnect对象
	 * 
	 * @param serverUrl
	 *            链接的url
	 * @throws IOException
	 */
	public HttpConnect(String serverUrl) throws IOException {
		this(serverUrl, DEFAULT_CODE);
	}

	/**
	 * 创建HttpConnect对象
	 * 
	 * @param serverUrl
	 *            链接的url
	 * @param charCode
	 *            字符编码，默认UTF-8
	 * @throws IOException
	 */
	public HttpConnect(String serverUrl, String charCode) throws IOException {
		this(serverUrl, charCode, TIMEOUT);
	}
	
	/**
	 * 创建HttpConnect对象
	 * 
	 * @param serverUrl
	 *            链接的url
	 * @param charCode
	 *            字符编码，默认UTF-8
	 * @param time
	 *            超时连接及读取时间
	 * @throws IOException
	 */
	public HttpConnect(String serverUrl, String charCode, int time) throws IOException {
		this.charCode = charCode;
		url = new URL(serverUrl);
		con = url.openConnection();
		con.setConnectTimeout(time);
		con.setReadTimeout(time);
		if(log.isDebugEnabled()){
			debugSB= new StringBuilder();
		}
	}

	/**
	 * 添加参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 * @throws IOException
	 */
	public void addParameter(String name, String value) throws IOException {
		// The first parameter opens the output stream, so sendMsg must follow at least one
		// addParameter call or bw is still null.
		if (bw == null) {
			con.setDoOutput(true);
			bw = new BufferedWriter(new OutputStreamWriter(con
					.getOutputStream(), charCode));
		}
		// Values are written exactly as given, so a value holding & or = would split into extra
		// fields.
		bw.write(name + "=" + value + "&");
		if(log.isDebugEnabled()){
			debugSB.append(name).append("=").append(value).append("&");
		}
	}

	/**
	 * 发送消息
	 * 
	 * @throws IOException
	 */
	public void sendMsg() throws IOException {
		bw.flush();
		if(log.isDebugEnabled()){
			log.debug("发送参数："+debugSB);
		}
	}

	/**
	 * 接收消息
	 * 
	 * @return 接收数据
	 * @throws IOException
	 */
	public String receMsg() throws IOException {
		// Asking for the input stream ends the request; each line gets a leading newline, so ab
		// and cd come back as \nab\ncd.
		if (br == null)
			br = new BufferedReader(new InputStreamReader(con.getInputStream(), charCode));
		String strRead = br.readLine();
		StringBuilder str = new StringBuilder();
		while (strRead != null) {
			str.append("\n").append(strRead);
			strRead = br.readLine();
		}
		if(log.isDebugEnabled()){
			log.debug("接收数据："+str);
		}
		return str.toString();
	}

	/**
	 * 关闭连接
	 */
	public void closeStream() {
		// Each stream is closed separately, and failures are logged as warnings instead of thrown.
		if (bw != null) {
			try {
				bw.close();
			} catch (Exception e) {
				log.warn("关闭连接异常："
								+ e.toString());
			}
		}
		if (br != null) {
			try {
				br.close();
			} catch (Exception e) {
				log.warn("关闭连接异常："
								+ e.toString());
			}
		}
	}

	/**
	 * @return CharCode
	 */
	public String getCharCode() {
		return charCode;
	}

	
}
