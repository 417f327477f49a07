package app.scan;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.wlc.update.model.UpdateInfo;

/**
 * Captures the type UpdateInfo so fastjson can parse into it.
 */
class UpdatePatternType extends TypeReference<UpdateInfo> {
	final CloudClient client;
	UpdatePatternType(CloudClient client) {
		this.client = client;
	}
}
