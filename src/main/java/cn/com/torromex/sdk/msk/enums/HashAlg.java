package cn.com.torromex.sdk.msk.enums;

/** Hash of the CSR signature; its name is passed to the model as is. */
public enum HashAlg {
    SM3
}
