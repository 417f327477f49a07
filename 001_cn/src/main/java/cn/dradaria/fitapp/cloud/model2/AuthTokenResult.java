/*
 * Response wrapper that adds an AuthTokenData payload to the fields inherited from BaseResponse;
 * getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.AuthTokenData;

import java.io.Serializable;

public class AuthTokenResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 7558030315118895882L;
    private AuthTokenData data;

    public AuthTokenData getData() {
        return data;
    }

    public void setData(AuthTokenData data) {
        this.data = data;
    }

}
