package cn.dradaria.fitapp.update.util;

import cn.dradaria.fitapp.update.selfresearch.platform.HttpConnectionAdapter;

import java.io.IOException;

/**
 * 
 * <pre>
 * 
 * HTTP授权接口
 * 
 * </pre>
 */
public interface HttpAuthentication
{
    /**
     * 获取重试请求状态.
     * @return 是否重试请求
     */
    public boolean getRetryWithAuth();

    /**
     * 处理授权HTTP错误码.
     * @param http http访问
     * @return 是否成功处理错误码
     * @throws IOException 发送请求和获取响应异常
     */
	public boolean processHttpError(HttpConnectionAdapter http) throws IOException;

    /**
     * 构造授权消息，并添加到请求头中.
     * @param http http消息
     * @return 构造成功
     * @throws IOException 发送请求和获取响应异常
     */
    public boolean handleAuthentication(HttpConnectionAdapter http) throws IOException;

    /**
     * 设置连接URI.
     * @param uri 待设置的URI
     */
    public void setUri(String uri);

    /**
     * 设置用户名.
     * @param username 待设置的用户名
     */
    public void setUsername(String username);

    /**
     * 设置密码.
     * @param password 待设置的密码
     */
    public void setPassword(String password);
}
