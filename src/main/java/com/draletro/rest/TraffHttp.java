/*
 * Builds a form-encoded POST whose parameters are stored in this map itself, adds an MD5 signature
 * over them, sends them over a URLConnection and reads the text reply. Callers add parameters,
 * call sign so the sign entry is in the map, then sendMsg, receMsg and finally closeStream.
 * Connection, writer and reader belong to the instance, so one object serves one request.
 */
package com.draletro.rest;

import com.draletro.util.MD5;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 带签名的HttpConnect，发送前计算签名，
 * 签名规则：MD5<xi>^<xi>..^<key>
 * 
 * @see HttpConnect
 */
public class TraffHttp extends HashMap<String, String>{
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
	private String CharCode;
	
	/**
	 * Collects every pair written by sendMsg for the debug log; it is never cleared, so repeated
	 * sends keep appending.
	 */
	private StringBuilder debugSB;
	
	private static final String DEFAULT_CODE="UTF-8";
	
	private static final int TIMEOUT=10*1000;
	
	private final Logger log = LoggerFactory.getLogger(TraffHttp.class);

	/**
	 * 创建HttpConnect对象
	 * 
	 * @param serverUrl
	 *            链接的url
	 * @throws IOException
	 */
	public TraffHttp(String serverUrl) throws IOException {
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
	public TraffHttp(String serverUrl, String charCode) throws IOException {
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
	public TraffHttp(String serverUrl, String charCode, int time) throws IOException {
		this.CharCode = charCode;
		url = new URL(serverUrl);
		// openConnection only creates the connection object; nothing is sent until sendMsg asks
		// for the output stream.
		con = url.openConnection();
		con.setConnectTimeout(time);
		con.setReadTimeout(time);
		debugSB = new StringBuilder();
	}

	/**
	 * 添加参数
	 * 
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 */
	public void addParameter(String name, String value){
		this.put(name, value);
	}

	/**
	 * 发送消息
	 * 
	 * @throws IOException
	 */
	public void sendMsg() throws IOException {
		con.setDoOutput(true);
		bw = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),
				CharCode));
		String v;
		for(Map.Entry<String, String> e : this.entrySet()){
			// Only values are URL-encoded with CharCode; keys go out as given. Each pair ends with
			// &, so a=1 and b=2 give a=1&b=2&, in map iteration order.
			v = URLEncoder.encode(e.getValue(), CharCode);
			bw.write(e.getKey()+"="+v+"&");
			debugSB.append(e.getKey()).append("=").append(v).append("&");
		}
		bw.flush();
		log.debug("发送参数：{}", debugSB);
	}

	/**
	 * 接收消息
	 * 
	 * @return 接收数据
	 * @throws IOException
	 */
	public String receMsg() throws IOException {
		// Reading the input stream completes the request, so this must follow sendMsg. Each line
		// gets a leading newline, so lines ab and cd return \nab\ncd.
		if(br == null)
			br = new BufferedReader(new InputStreamReader(con.getInputStream(),
					CharCode));
		String strRead = br.readLine();
		StringBuilder str = new StringBuilder();
		while (strRead != null) {
			str.append("\n").append(strRead);
			strRead = br.readLine();
		}
		log.debug("接收数据：{}", str);
		return str.toString();
	}

	/**
	 * 计算签名并添入map，key为sign
	 * 
	 * @param key
	 *            密钥
	 * @throws UnsupportedEncodingException 
	 */
	public void sign(String key) throws UnsupportedEncodingException{
		// Keys are sorted so the string does not depend on map order: with a=1 and b=2 the digest
		// input is 1^2^ followed by the key, and the hex digest is stored under sign.
		List<String> keyList = new ArrayList<String>(this.keySet());
		Collections.sort(keyList);
		StringBuilder sb = new StringBuilder();
		for(String s : keyList){
			sb.append(this.get(s)).append("^");
		}
		log.debug("签名字段：{}", sb);
		sb.append(key);
		put("sign", MD5.digestAsHex(sb.toString().getBytes(CharCode)));
	}
	

	/**
	 * 关闭连接
	 */
	public  void closeStream() {
		// Each stream is closed on its own so a failure on the writer does not skip the reader;
		// errors are logged, not thrown.
		if (bw != null) {
			try {
				bw.close();
			} catch (Exception e) {
				log.error("关闭连接异常：",e);
			}
		}
		if (br != null) {
			try {
				br.close();
			} catch (Exception e) {
				log.error("关闭连接异常：",e);
			}
		}
	}

	/**
	 * @return CharCode
	 */
	public String getCharest() {
		return CharCode;
	}

	
}
