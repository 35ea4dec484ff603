/*
 * Saves the news list as one semicolon-separated line per item in a file under the image loader's
 * disk cache directory, and rebuilds it as JSONObjects on read. saveCacheNews and getCacheNews
 * share that line format, so changing one means changing the other. It also hex-decodes and
 * DES-decrypts strings. The single instance takes its directory from ImageLoaderHelper when it is
 * first built.
 */
package com.yzq.ikan.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONObject;

public class DataBackuper {
    private static DataBackuper mInstance;
    private File newsCache, messageCache;
    /**
     * CACHE_NEWS is used both as the news file name and as the DES key bytes in decrypt.
     */
    private final String CACHE_NEWS = "news_cache", ALGORITHM_DES = "DES", CACHE_MESSAGE = "message_cache";

    public static synchronized DataBackuper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataBackuper(context);
        }
        return mInstance;
    }

    /**
     * init two cache file
     *
     * @param context context
     */
    private DataBackuper(Context context) {
        //创建Cache
        File cacheDir = ImageLoaderHelper.getInstance(context).getDiskCache().getDirectory();
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        newsCache = new File(cacheDir, CACHE_NEWS);
        messageCache = new File(cacheDir, CACHE_MESSAGE);

    }

    /**
     * A null list leaves the file as it was, while an empty list truncates it to empty. A missing
     * key or a non-integer rank stops the loop, and the exception is only printed.
     */
    public void saveCacheNews(List<JSONObject> allShow) {
        if (allShow == null)
            return;
        try {
            if (!newsCache.exists()) {
                newsCache.createNewFile();
            }
            // Passing false overwrites the file, so it holds only the latest list.
            FileWriter fileWriter = new FileWriter(newsCache, false);
            JSONObject tempJsonObject;
            String temp, id, thumb, title, rank;
            for (int i = 0, size = allShow.size(); i < size; i++) {
                tempJsonObject = allShow.get(i);
                // id and img1 must not contain ';', since the reader treats the first two
                // separators as their ends.
                id = tempJsonObject.getString("id") + ";";
                thumb = tempJsonObject.getString("img1") + ";";
                // A line break would end the record, so it is stored as a space.
                title = tempJsonObject.getString("title").replaceAll("[\r\n]", " ") + ";";
                rank = String.valueOf(tempJsonObject.getInt("rank"));
                temp = id + thumb + title + rank + "\n";
                fileWriter.write(temp, 0, temp.length());
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the file is missing or any line fails to parse, and an empty list for an
     * empty file. id, img1 and title come back as strings, and rank as an Integer.
     */
    public List<JSONObject> getCacheNews() {
        if (!newsCache.exists())
            return null;
        List<JSONObject> temp;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(newsCache));
            temp = new ArrayList<JSONObject>();
            String[] content;
            JSONObject tempJsonObject;
            String tempString;
            while ((tempString = bufferedReader.readLine()) != null) {
                // The title may hold semicolons, so the rank is what follows the last one.
                content = tempString.split(";", 3);
                // For 12;a.jpg;Lo;st;3 the split gives 12, a.jpg and Lo;st;3, so last is 5, the
                // title is Lo;st and the rank is 3. A line with fewer separators throws, which
                // makes the whole result null.
                int last = content[2].lastIndexOf(';');
                tempJsonObject = new JSONObject();
                tempJsonObject.put("id", content[0]);
                tempJsonObject.put("img1", content[1]);
                tempJsonObject.put("title", content[2].substring(0, last));
                tempJsonObject.put("rank", Integer.valueOf(content[2].substring(last + 1)));
                temp.add(tempJsonObject);
            }
            bufferedReader.close();
        } catch (Exception e) {
            temp = null;
            e.printStackTrace();
        }
        return temp;
    }

    public void saveCacheMessage() {
        try {
            if (!messageCache.exists()) {
                messageCache.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one empty JSONObject per line read, so the result reflects only the line count. Returns
     * null if the file is missing or reading fails.
     */
    public List<JSONObject> getCacheMessage() {
        if (!messageCache.exists())
            return null;
        List<JSONObject> temp;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(messageCache));
            temp = new ArrayList<JSONObject>();
            String tempString;
            JSONObject tempJsonObject;
            while ((tempString = bufferedReader.readLine()) != null) {
                tempJsonObject = new JSONObject();
                temp.add(tempJsonObject);
            }
            bufferedReader.close();
        } catch (Exception e) {
            temp = null;
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * decrypt a hex encoded DES string
     *
     * @param strMi hex encoded cipher text
     * @return decrypted text
     * @throws Exception exception
     */
    public String decrypt(String strMi) throws Exception {
        if (strMi == null) {
            return null;
        } else {
            byte[] buf = hexStr2ByteArr(strMi);
            // The key is the CACHE_NEWS bytes, of which DESKeySpec uses the first 8. The plaintext
            // is decoded with the platform default charset, and bad hex or a failed decrypt throws
            // to the caller.
            byte[] bt = decrypt(buf, CACHE_NEWS.getBytes());
            return new String(bt);
        }
    }

    /**
     * The bare DES transformation takes the provider's default mode and padding, so the data must
     * have been encrypted the same way. doFinal throws on a length or padding mismatch.
     */
    private byte[] decrypt(byte[] src, byte[] key) throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // 现在，获取数据并解密
        // 正式执行解密操作
        return cipher.doFinal(src);
    }

    /**
     * Turns each pair of hex characters into one byte; for example, 0aff gives 0x0a and -1. An odd
     * length throws on the last pair, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexStr2ByteArr(String strIn) throws Exception {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }
}
