/*
 * Submits a comment to the server and reports the outcome on the default EventBus under the
 * caller's tag. Success posts a CommentResult; failure posts a ResultCode, with a null code
 * replaced by UNKNOWN_ERROR.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;

public class CommentResult implements JsonParsable {
    @Override
    public void parse(String json) throws ThemeException {
    }

    /**
     * Returns at once. The comment and resItemId go to ServerRequest.submitComment, so subscribers
     * for this tag must accept both event types.
     */
    public static void postComment(String resItemId, Comment comment, final String tag, String eventInvoker) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "comment success tag: " + tag);
                EventBus.getDefault().post((CommentResult) data, tag);
            }

            @Override
            public void onError(ResultCode code, String msg) {
                code = code != null ? code : ResultCode.UNKNOWN_ERROR;
                ThemeLog.warnAlways("IWebDataModel", "comment fail, code = " + code.toString() + "; msg = " + msg);
                EventBus.getDefault().post(code, tag);
            }
        };
        ServerRequest.getInstance().submitComment(resItemId, comment, callback, eventInvoker);
    }
}
