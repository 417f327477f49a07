package app.scan;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.wlc.common.scan.model.VirusInfo;

/**
 * Captures the type VirusInfo so fastjson can parse into it.
 */
class VirusInfoType extends TypeReference<VirusInfo> {
	final CloudClient client;
	VirusInfoType(CloudClient client) {
		this.client = client;
	}
}
