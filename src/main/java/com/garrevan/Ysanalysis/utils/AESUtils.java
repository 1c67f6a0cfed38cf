/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key is a constant
 * prefix plus a caller-supplied part, and the IV is a constant. The public encrypt and decrypt
 * methods check their input and the assembled key length, then pass the work to private helpers
 * that handle the bytes and the Base64 conversion. Any exception from those helpers is logged and
 * turned into null, so callers must treat null as failure.
 */
package com.garrevan.Ysanalysis.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密解密工具类
 */
public class AESUtils {
    private static final String TAG = "AESUtils";

    // 密钥前缀（加密解密都使用相同的前缀）
    private static final String KEY_PREFIX = "XXXXXXXX";

    // 固定的初始向量（IV），必须16字节
    private static final String FIXED_IV = "714a5ac675adcsjb";

    // 编码
    private static final String CHARSET = "UTF-8";

    // 算法
    private static final String ALGORITHM = "AES";

    // 加密模式：CBC/PKCS5Padding
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 对数据进行解密
     *
     * @param encryptedData 加密后的Base64数据
     * @param dynamicKey 动态密钥部分（完整密钥 = KEY_PREFIX + dynamicKey）
     * @return 解密后的明文数据
     */
    public static String decrypt(String encryptedData, String dynamicKey) {
        // Null or empty input is returned as given rather than treated as an error, so an empty
        // string round-trips unchanged.
        if (encryptedData == null || encryptedData.isEmpty()) {
            LogUtils.w(TAG, "加密数据为空,无需解密");
            return encryptedData;
        }

        // A missing dynamic part yields null, the same result as a failed decryption.
        if (dynamicKey == null || dynamicKey.isEmpty()) {
            LogUtils.e(TAG, "dynamicKey 为空,无法解密");
            return null;
        }

        try {
            // 构造完整密钥
            String fullKey = KEY_PREFIX + dynamicKey;

            // 密钥必须是16字节
            if (fullKey.length() != 16) {
                // This counts characters, not bytes, while AES-128 needs a 16-byte key. A
                // non-ASCII dynamic part can pass this check yet fail in Cipher.init, and the
                // catch below still turns that into null.
                LogUtils.e(TAG, "密钥长度错误: " + fullKey.length() + " 字节,期望 16 字节");
                return null;
            }

            String decrypted = decryptInternal(encryptedData, fullKey, FIXED_IV);
            LogUtils.d(TAG, "数据解密成功");
            return decrypted;
        } catch (Exception e) {
            // A wrong key, malformed Base64 or bad padding from doFinal all end here.
            LogUtils.e(TAG, "解密失败: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 对数据进行加密
     *
     * @param plainText 明文数据
     * @param dynamicKey 动态密钥部分（完整密钥 = KEY_PREFIX + dynamicKey）
     * @return 加密后的Base64数据
     */
    public static String encrypt(String plainText, String dynamicKey) {
        // Mirrors decrypt, so an empty plaintext is passed back unencrypted.
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }

        if (dynamicKey == null || dynamicKey.isEmpty()) {
            LogUtils.e(TAG, "dynamicKey 为空,无法加密");
            return null;
        }

        try {
            // 构造完整密钥
            String fullKey = KEY_PREFIX + dynamicKey;

            // 密钥必须是16字节
            if (fullKey.length() != 16) {
                LogUtils.e(TAG, "密钥长度错误: " + fullKey.length() + " 字节,期望 16 字节");
                return null;
            }


            String encrypted = encryptInternal(plainText, fullKey, FIXED_IV);
            LogUtils.d(TAG, "数据加密成功");
            return encrypted;
        } catch (Exception e) {
            LogUtils.e(TAG, "加密失败: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }



    /**
     * 内部解密实现
     */
    private static String decryptInternal(String encryptedData, String key, String iv) throws Exception {
        // Base64 解码
        byte[] decodedData = Base64.decode(encryptedData, Base64.DEFAULT);

        // 创建密钥规范
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM);

        // 创建初始化向量
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(CHARSET));

        // 初始化密码
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Decryption only succeeds with the same key and IV that encryptInternal used, because CBC
        // chains every block from the IV.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        // 执行解密
        byte[] decryptedData = cipher.doFinal(decodedData);

        // 转换为字符串
        return new String(decryptedData, CHARSET);
    }

    /**
     * 内部加密实现
     */
    private static String encryptInternal(String plainText, String key, String iv) throws Exception {
        // 创建密钥规范
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM);

        // 创建初始化向量
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(CHARSET));

        // 初始化密码（加密模式）
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Base64.DEFAULT output is wrapped with line breaks, which Base64.decode in
        // decryptInternal accepts.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

        // 执行加密
        byte[] encryptedData = cipher.doFinal(plainText.getBytes(CHARSET));

        // Base64 编码
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }
}
