/*
 * Response type that adds nothing to the code and message kept by BaseResponse.
 */
package cn.dradaria.accountsdk.http.model;

public class AccountInfoResponse extends BaseResponse {
}
