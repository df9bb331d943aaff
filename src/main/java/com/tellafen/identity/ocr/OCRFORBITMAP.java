package com.tellafen.identity.ocr;

/**
 * 按位图识别的入口，TxSDKActivity只创建它
 */
public class OCRFORBITMAP {
}
