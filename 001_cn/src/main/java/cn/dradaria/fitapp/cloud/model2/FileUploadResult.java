/*
 * Response wrapper that adds a FileUploadData payload to the fields inherited from BaseResponse;
 * getData returns whatever setData last stored, or null if nothing was set.
 */
package cn.dradaria.fitapp.cloud.model2;

import cn.dradaria.fitapp.cloud.base.BaseResponse;
import cn.dradaria.fitapp.cloud.model.FileUploadData;

import java.io.Serializable;

public class FileUploadResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -1735895576243558454L;
    private FileUploadData data;

    public FileUploadData getData() {
        return data;
    }

    public void setData(FileUploadData data) {
        this.data = data;
    }

}
