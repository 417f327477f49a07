package app.scan;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.wlc.update.model.b_2;

/**
 * Captures the type b_2 so fastjson can parse into it.
 */
class UpdatePatternType extends TypeReference<b_2> {
	final CloudClient client;
	UpdatePatternType(CloudClient client) {
		this.client = client;
	}
}
