/*
 * 示例：在平台（或其替身）上调用服务 query，带一个文本元素和一个日期元素，打印返回的数据。
 *   java -cp "target/classes:$(cat target/cp.txt)" example/RestExample.java http://127.0.0.1:8080/ KEY
 */
import java.util.Date;
import java.util.Map;

import com.draletro.commondata.AbstractCommonData;
import com.draletro.commondata.CommonData;
import com.draletro.commondata.CommonDataElement;
import com.draletro.rest.TraffRest;

public class RestExample {

	public static void main(String[] args) throws Exception {
		CommonData req = new CommonData();
		req.put("plate", new CommonDataElement("string", "粤B12345"));
		req.put("time", new CommonDataElement("date", new Date()));
		// args[0] is the platform's base URL and args[1] the key, as in the run line above. Fewer
		// than two arguments throws before any request is sent.
		AbstractCommonData r = new TraffRest(args[0], args[1], "UTF-8").runService("query", req);
		for (Map.Entry<String, CommonDataElement> e : r.entrySet())
			System.out.println(e.getKey() + " (" + e.getValue().getType() + ") = " + e.getValue().getValue());
	}
}
