/*
 * Response type that carries only the fields inherited from BaseResponse and no payload of its
 * own.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;

import java.io.Serializable;

public class CloudEmptyResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 1292446617070151849L;
}
