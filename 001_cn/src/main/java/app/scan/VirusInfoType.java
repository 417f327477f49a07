package app.scan;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.wlc.scan.model.f;

/**
 * Captures the type f so fastjson can parse into it.
 */
class VirusInfoType extends TypeReference<f> {
	final CloudClient client;
	VirusInfoType(CloudClient client) {
		this.client = client;
	}
}
