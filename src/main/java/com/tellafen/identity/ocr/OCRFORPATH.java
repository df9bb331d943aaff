package com.tellafen.identity.ocr;

/**
 * 按图片路径识别的入口，TxSDKActivity只创建它
 */
public class OCRFORPATH {
}
