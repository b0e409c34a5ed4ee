/*
 * Static helpers for keeping key material as serialized map files on external storage, plus byte
 * padding, Base64 and text-cipher utilities. Every file lives under <external
 * root>/Android/Data/Data/<package>/<alias>/<algorithm><keyBits>/<name>.Data. saveObject writes a
 * serialized HashMap there, and loadObject reads it back while accepting only HashMap and String
 * classes. The PUBKEY and Denrandom save/load pairs wrap those two methods with fixed names, and
 * hasKeyFiles reports whether both files exist. saveObject and loadObject are static synchronized,
 * so they lock on the class and do not interleave within the process.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import com.crypto.cipher.util.TextCipher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorageUtils
{
    /**
     * Reads the first four bytes little-endian: {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513. The
     * masks cancel sign extension: (byte)0xFF << 8 is 0xFFFFFF00, and the 0xFF00 mask keeps only
     * 0xFF00. Needs at least four bytes, and later bytes are ignored.
     */
    public static int bytesToInt(byte[] src)
    {
        int value;
        value  = (src[0] & 0xFF);
        value |= ((src[1] << 8) & 0xFF00);
        value |= ((src[2] << 16) & 0xFF0000);
        value |= ((src[3] << 24) & 0xFF000000);

        return value;
    }

    //file 存储

    private static String getExternalStoragePath() {

        // Stays null unless the storage state is MEDIA_MOUNTED, and callers treat null as "no
        // storage".
        File appDir = null;
		// 优先保存到SD卡中

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            appDir = Environment.getExternalStorageDirectory();
        }

        if (appDir != null)
            return appDir.getAbsolutePath();
        return null;
    }

    /**
     * decrypt only reverses this when it uses the same key, and both set hex mode off.
     */
    static String encrypt(String str, String key)
    {
        TextCipher cipher = new TextCipher();
        cipher.setKey(key); //加密key
        cipher.setHexMode(false);

        return cipher.encrypt(str);
    }

    /**
     * Returns null when storage is unmounted or the file is missing or unreadable.
     */
    static HashMap<String, String> loadPubKeyMap(Context context, String alias, String algorithm, int keyBits) {
        return (HashMap<String, String>)loadObject(context, alias, "PUBKEY",algorithm, keyBits);
    }

    /**
     * Returns null without storage and an empty list when the package directory does not exist.
     * The names returned are the alias directories that saveObject creates.
     */
    public static List<String> listSubDirs(Context context) {
        String path = getExternalStoragePath();
        if (path == null)
            return null;
        List<String> subDirs = new ArrayList<>();
		String dir = path + File.separator +"Android"+ File.separator+"Data"+File.separator+"Data" +File.separator +getPackageName(context);

        if (!new File(dir).isDirectory())
            return subDirs;
        for (File f : (new File(dir)).listFiles()){
            if (f.isDirectory())
                subDirs.add(f.getName());
        }
        return subDirs;
    }

    /**
     * A missing file is created, but parent directories are not. FileOutputStream without append
     * replaces any previous contents.
     */
    public static void writeBytesToFile(byte[] data, String filePathName) throws Exception {
        File inDir = new File(filePathName);
        if (!inDir.exists())
            if (!(inDir.createNewFile()))
                throw new Exception("create file failed");
        try (FileOutputStream output = new FileOutputStream(inDir)) {
            output.write(data);
        }
    }

    //file 存储
    private static synchronized boolean saveObject(Context context,String alias, Object saved, String name, String algorithm, int keyBits) 
	{
        // Returns false if storage is unmounted, the directory or file cannot be created, or
        // writing fails. Otherwise it returns true, even if closing the streams fails.
        ObjectOutputStream os = null;
        FileOutputStream out = null;

        String path = getExternalStoragePath();

        if (path == null)
            return false;
		path = path + File.separator+"Android"+ File.separator+"Data"+File.separator+"Data" +File.separator +getPackageName(context);


        // Example: alias "dev1", algorithm "RSA" and keyBits 2048 give
        // .../dev1/RSA2048/PUBKEY.Data for the name "PUBKEY".
        String dir = path + File.separator + alias + File.separator + algorithm + keyBits;

        File appDir = new File(dir);
        // Because || short-circuits, mkdirs only runs when the directory is absent.
        if (!(appDir.exists() || appDir.mkdirs()))
            return false;
        File myFile = new File(dir + File.separator + name +".Data");

        try 
		{
            if (!myFile.exists())
			{
                boolean created;
                try
                {
                    created = myFile.createNewFile();
                }
                catch (Exception e)
                {
                    return false;
                }
                if (!created)
                    return false;
            }
            // Opening the stream truncates the file, so the new object replaces the stored one. A
            // non-Serializable object throws NotSerializableException, an IOException, and the
            // method returns false.
            out = new FileOutputStream(myFile);
            os = new ObjectOutputStream(out);
            os.writeObject(saved);
            os.flush();
        } 
		catch (IOException e2) 
		{
            return false;
        } 
		finally 
		{
            if (os != null) 
			{
                try 
				{
                    os.close();
                } 
				catch (IOException e2)
				{
                }
            }
            if (out != null) 
			{
                try 
				{
                    out.close();
                }
				catch (IOException e) 
				{
                }
            }
        }
        return true;
    }

    /**
     * The map key and the file name are both "PUBKEY", which is what loadPubKeyMap and hasKeyFiles
     * look for.
     */
    static boolean savePubKey(Context context, String alias, String pubKey, String algorithm, int keyBits) {

        HashMap<String, String>pubKeyMap = new HashMap<String, String>();
        pubKeyMap.put("PUBKEY", pubKey);

        return saveObject(context, alias, pubKeyMap, "PUBKEY", algorithm, keyBits);

    }

    static boolean isNullOrEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    /**
     * Ignores its argument and always returns a new zero-length array.
     */
    public static byte[] emptyBytes(int in) {
        return new byte[] {};
    }

    /**
     * Builds 00 01 FF…FF 00 data in the PKCS#1 v1.5 block type 1 layout. Example: bitLen 1024
     * gives byteLen 128; with 20 data bytes, indices 2–106 are FF, index 107 is 00 and the data
     * fills 108–127. The layout needs data.length ≤ byteLen − 3.
     */
    static byte[] padBytes(byte[] data, int bitLen) {
        byte[] input = data;
        int byteLen = (bitLen + 7) / 8;
        byte[] encodedMsg = new byte[byteLen];
        encodedMsg[0] = (byte) 0x00;
        encodedMsg[1] = (byte) 0x01;
        for (int i = 2; i < byteLen - input.length - 1; i++)
            encodedMsg[i] = (byte) 0xFF;

        encodedMsg[byteLen - input.length - 1] = 0;
        System.arraycopy(input, 0, encodedMsg, byteLen - input.length,
                input.length);

        return encodedMsg;
    }

	/**
	 * Falls back to "NoPackageName" when the context or its package name is null or the lookup
	 * fails. That string then becomes a path segment, so all such callers share one directory.
	 */
	public static String getPackageName(Context context)
	{
		if(context != null && context.getPackageName() != null)
		{

			PackageInfo packageInfo;

			packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			} catch (PackageManager.NameNotFoundException e) {

			}
			return packageInfo != null ? packageInfo.packageName :
					"NoPackageName";
		}
		else{

			return "NoPackageName";
		}

	}

    static String decrypt(String str, String key)
    {
        TextCipher cipher = new TextCipher();
        cipher.setKey(key); //解密key
        cipher.setHexMode(false);

        return cipher.decrypt(str);
    }

    /**
     * The id is used as the alias directory, and the map key equals the file name "Denrandom".
     */
    static HashMap<String, String> loadDenrandomMap(Context context,
                                                    String id, String algorithm, int keyBits) {

        return (HashMap<String, String>)loadObject(context, id, "Denrandom",algorithm, keyBits);
    }

    static boolean saveDenrandom(Context context, String id,
                                              String denrandom, String algorithm, int keyBits) {
        HashMap<String, String>denrandomMap = new HashMap<String, String>();
        denrandomMap.put("Denrandom", denrandom);

        return saveObject(context, id, denrandomMap, "Denrandom", algorithm, keyBits);

    }


    /**
     * Returns null when Base64.decode rejects the input, so callers must check for null.
     */
    public static byte[] base64Decode(String str)
    {
        byte[] decoded = null;
        try
        {
            decoded = Base64.decode(str, Base64.NO_WRAP);
        }
        catch (Exception ignored)
        {
        }

        return decoded;
    }

    /**
     * Accepts block type 01 or 02, skips to the first zero after index 1 and returns the bytes
     * after it. With the padBytes example, the scan stops at 107 and returns the 20 bytes from
     * 108. Returns null if the header does not match or no zero separator exists, and needs at
     * least two bytes.
     */
    static byte[] unpadBytes(byte[] unpad) {
        int i = 0;
        byte[] data = null;
        if (unpad[0] == 0x00 && (unpad[1] == 0x01 || unpad[1] == 0x02))
		{
            for (i = 2; i < unpad.length && unpad[i] != 0; i++)
                ;

            if (i == unpad.length)
                data = null;
            else {
                data = new byte[unpad.length - i - 1];
                System.arraycopy(unpad, i + 1, data, 0, data.length);
            }
        }
        return data;
    }

    //file 读取
    private static synchronized Object loadObject(Context context, String alias, String name, String algorithm, int keyBits)
	{

        // Returns null when storage is unmounted, the file is absent, or reading fails.
        Object loaded = null;
        ObjectInputStream is = null;
        FileInputStream in = null;
        String path = getExternalStoragePath();

        if (path == null)
            return null;
        	
		path = path + File.separator+"Android"+File.separator+"Data"+File.separator+"Data"+File.separator+getPackageName(context);

        String dir = path+File.separator+alias+File.separator+algorithm+keyBits;
        File myFile = new File(dir+File.separator+ name +".Data");
        if (myFile.exists()) {
            try {
                in = new FileInputStream(myFile);
                is = new ObjectInputStream(in) {
                    // Any class other than HashMap or String in the stream raises
                    // InvalidClassException, an IOException caught below, so the method returns
                    // null instead of building the object.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String className = desc.getName();
                        if (!HashMap.class.getName().equals(className) && !String.class.getName().equals(className))
                            throw new InvalidClassException(className, "unexpected class in stored data");
                        return super.resolveClass(desc);
                    }
                };
                loaded = is.readObject();

                in.close();
                is.close();
            } catch (IOException e) {

            } catch (ClassNotFoundException e){

            }
        }
        return loaded;
    }

    /**
     * NO_WRAP keeps the output on one line and matches the flag base64Decode uses.
     */
    static String base64Encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Checks only that Denrandom.Data and PUBKEY.Data both exist in the same alias/algorithm
     * directory; their contents are not read. Returns false when storage is unmounted.
     */
    static boolean hasKeyFiles(Context context, String alias, String algorithm, int keyBits) {
        boolean result = false;
        String path = getExternalStoragePath();
        if (path != null) {


            path = path
                    + File.separator
                    + "Android"
                    + File.separator
                    + "Data"
                    + File.separator
                    + "Data"
                    + File.separator

                    + getPackageName(context);

            String dir = path + File.separator + alias
                    + File.separator + algorithm + keyBits;
            File file = new File(dir + File.separator + "Denrandom"+".Data");
            File fileID = new File(dir + File.separator + "PUBKEY"+".Data");
            if (file.exists() && fileID.exists()) {
                result = true;
            }
        }
        return result;
    }
};
