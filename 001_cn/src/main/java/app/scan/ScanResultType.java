package app.scan;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.wlc.scan.model.e;

import java.util.Map;

 /**
  * Captures the map type so fastjson keeps its value type e.
  */
 class ScanResultType extends TypeReference<Map<String, e>> {
	final CloudClient client;

	ScanResultType(CloudClient client) {
		this.client = client;
	}
}
