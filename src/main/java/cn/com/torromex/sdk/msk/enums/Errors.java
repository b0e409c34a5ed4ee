/*
 * Groups error codes into two enums: one for the certificate application steps (10010 to 10100)
 * and one for general operations (90000 to 90003). Each constant pairs a fixed numeric code with a
 * message text, and error(e) combines both with a caller-supplied detail into an ErrorInfo.
 */
package cn.com.torromex.sdk.msk.enums;

import cn.com.torromex.sdk.msk.module.ErrorInfo;

public class Errors {

    public enum ApplyCertErrors {

        GenerKey(10010, "密钥生成失败"),
        GenerCsr(10020, "CSR生成失败"),
        reqSign(10030, "证书申请请求签名失败"),
        applyCert(10040, "证书申请请求失败"),
        caSerCode(10050, "证书申请响应状态为失败"),
        verifyResSign(10060, "验证证书申请响应签名失败"),
        resSign(10070, "证书申请响应签名计算失败"),
        certEncrypt(10080, "验证加密证书加密数据失败"),
        DecDataByEncCert(10090, "验证加密证书解密数据失败"),
        SaveCert(10100, "保存证书失败"),

        ;
        ApplyCertErrors(int code, String message) {
            this.code = code;
            this.message = message;
        }
        int code;
        String message;

        /**
         * Builds a new ErrorInfo on each call, so the detail e can differ per failure while the
         * code and message stay fixed for the constant.
         */
        public ErrorInfo error(String e) {
            return new ErrorInfo(this.code, this.message, e);
        }
    }

    public enum publ {
        failed(90000, "操作失败"),
        getCert(90001, "获取证书失败"),
        sign(90002, "签名失败"),
        regist(90003, "注册失败");
        publ(int code, String message) {
            this.code = code;
            this.message = message;
        }
        int code;
        String message;

        public ErrorInfo error(String e) {
            return new ErrorInfo(this.code, this.message, e);
        }

    }
}
