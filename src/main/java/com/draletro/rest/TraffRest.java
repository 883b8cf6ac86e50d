/*
 * Calls a remote service by serviceId: it copies the request data into a signed TraffHttp POST,
 * sends it, checks the MD5 signature at the head of the reply and turns the remaining JSON into
 * AbstractCommonData.
 */
package com.draletro.rest;

import com.draletro.commondata.AbstractCommonData;
import com.draletro.commondata.CommonDataElement;
import com.draletro.commondata.DataConvertFactory;
import com.draletro.exception.InstanceDataException;
import com.draletro.util.DateUtil;
import com.draletro.util.MD5;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  使用RESTful风格进行平台调用
 */
public class TraffRest {
	private String url;
	private String key;
	private String charset;
	private final String FIX=".htm";
	private final Logger log = LoggerFactory.getLogger(TraffRest.class);
	
	/**
	 * With this constructor, setUrl, setKey and setCharset must be called before runService.
	 */
	public TraffRest(){};
	
	public TraffRest(String url, String key, String charset){
		this.url=url;
		this.key=key;
		this.charset=charset;
	}
	
	public AbstractCommonData runService(String serviceId, AbstractCommonData req) throws IOException, SocketTimeoutException, InstanceDataException{
		// The base URL is joined directly with serviceId and .htm, so it must end with a path
		// separator; serviceId query yields base plus query.htm.
		String apiUrl=this.url+serviceId+FIX;
		TraffHttp th=null;
		try {
			th = new TraffHttp(apiUrl, charset);
			for(Map.Entry<String, CommonDataElement> e : req.entrySet()){
				if("date".equals(e.getValue().getType())){
					// Date elements are formatted by DateUtil; every other value goes through
					// String.valueOf, so a null value is sent as the text null.
					th.addParameter(e.getKey(), DateUtil.detaledFormat((Date)e.getValue().getValue()));
				} else {
					th.addParameter(e.getKey(), String.valueOf(e.getValue().getValue()));
				}
			}
			th.sign(key);
			th.sendMsg();
			String r = th.receMsg();
			r=r.trim();
			// 响应报文前32位为签名，其后为json数据
			String sign= r.substring(0,Math.min(32,r.length()));
			String json=r.substring(sign.length());
			String validateSign=MD5.digestAsHex((json+key).getBytes(charset));
			log.debug("签名：{}，校验：{}",sign ,validateSign);
			if(MessageDigest.isEqual(sign.getBytes(charset), validateSign.getBytes(charset))){
				return DataConvertFactory.getInstanceByJson(json);
			} else
				throw new InstanceDataException("响应报文签名错误！");
		} finally {
			// Streams are closed whether the call succeeds, fails the signature check or throws.
			if(th != null)
				th.closeStream();
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	
}
