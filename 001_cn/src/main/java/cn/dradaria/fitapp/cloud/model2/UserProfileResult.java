/*
 * Response wrapper that adds a UserProfile payload to the fields inherited from BaseResponse; the
 * payload is null until setData stores one.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.UserProfile;

import java.io.Serializable;

public class UserProfileResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 3160568623733037165L;
    private UserProfile data;

    public UserProfile getData() {
        return data;
    }

    public void setData(UserProfile data) {
        this.data = data;
    }
}
