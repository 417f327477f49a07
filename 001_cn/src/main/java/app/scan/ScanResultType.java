package app.scan;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.wlc.scan.model.ScanReport;

import java.util.Map;

 /**
  * Captures the map type so fastjson keeps its value type ScanReport.
  */
 class ScanResultType extends TypeReference<Map<String, ScanReport>> {
	final CloudClient client;

	ScanResultType(CloudClient client) {
		this.client = client;
	}
}
